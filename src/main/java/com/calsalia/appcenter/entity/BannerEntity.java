/*
 * An immutable image path and click url, fixed in the constructor; it is Serializable so banners
 * can be written with object serialization.
 */
package com.calsalia.appcenter.entity;

import java.io.Serializable;

/**
 * 轮播图：图片地址path，点击打开的url
 */
public class BannerEntity implements Serializable {
    private String path;
    private String url;

    public BannerEntity(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}

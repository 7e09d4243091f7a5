package com.calsalia.modulecircle.entity;

import java.io.Serializable;

/**
 * One image of a post; readers must cope with a null srcHost.
 */
public class CirclePhotoEntity implements Serializable{

    public String name;
    /**
     * 图片地址 圈子列表图片 srcHost有
     */
    public String src;
    /**
     * 图片地址
     * 图片名称、 圈子新鲜事接口没有 srcHost，
     */
    public String srcHost;
}

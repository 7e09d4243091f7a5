/*
 * A single-field request object whose id array is filled through its setter.
 */
package com.calsalia.appcenter.data.entity;

/**
 * 按应用id查询红点信息的请求
 */
public class AppMessageReq {
    private String[] appIds;

    public void setAppIds(String[] appIds) {
        this.appIds = appIds;
    }
}

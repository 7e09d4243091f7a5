/*
 * Holds one app's badge data as returned by the app messages endpoint: the app id, a show type and
 * a count, all kept as strings with plain getters and setters.
 */
package com.calsalia.appcenter.entity;

public class AppRedPointEntity {
    private String appId;
    private String showType;
    private String num;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}

/*
 * Read-only switch for one app's notices; since only "1" means receive, null or any other text
 * counts as off.
 */
package com.calsalia.workbench.entity;

/**
 * 一种通知类型的开关。isNotice: "1"接收，其他不接收
 */
public class WorkNoticeSettingEntity {

    private String appKey;
    private String appName;
    private String isNotice;

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getIsNotice() {
        return isNotice;
    }
}

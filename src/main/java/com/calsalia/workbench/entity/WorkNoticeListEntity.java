/*
 * Read-only view of a single notice: every field is a String with a getter, no setter and no
 * constructor, so values arrive only by reflection and isRead must be compared as text.
 */
package com.calsalia.workbench.entity;

/**
 * 一条通知。isRead: "0"未读，"1"已读
 */
public class WorkNoticeListEntity {

    private String dynamicId;
    private String appKey;
    private String appName;
    private String appIcon;
    private String content;
    /**
     * createTime is kept as raw text; nothing here parses or checks its format.
     */
    private String createTime;
    private String schema;
    private String isRead;

    public String getDynamicId() {
        return dynamicId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSchema() {
        return schema;
    }

    public String getIsRead() {
        return isRead;
    }
}

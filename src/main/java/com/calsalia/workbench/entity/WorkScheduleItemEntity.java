/*
 * One schedule entry with start and end time strings, content, id, type and detail URL.
 */
package com.calsalia.workbench.entity;

public class WorkScheduleItemEntity {
    public String datetime;
    public String endtime;
    public String content;
    public String id;
    public String type;                //窄带类型 0-窄带日程 1-窄带会议
    public String detailUrl;
}

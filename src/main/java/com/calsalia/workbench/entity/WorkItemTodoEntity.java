package com.calsalia.workbench.entity;

public class WorkItemTodoEntity {

    public String title;
    /**
     * businessType is a string here but an int in WorkBenchListEntity.ListEntity.
     */
    public String businessType;
    public String createTime;
    public String pubUserRealName;
    public String isReminders;  //是否有消息打扰 0：是   1：否
    public String schema;
}

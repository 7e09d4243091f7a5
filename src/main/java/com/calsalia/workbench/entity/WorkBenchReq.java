/*
 * Shared request body for the workbench POST and DELETE calls, where each endpoint sets only the
 * fields it needs and the rest stay null.
 */
package com.calsalia.workbench.entity;

public class WorkBenchReq{

    /**
     * Paging values are Strings, so page 2 with 20 rows is set as "2" and "20".
     */
    private String page;

    private String pageSize;

    private String dynamicId;

    private String appKey;

    /**
     * meetingId and isConfirm are set together for the meeting confirmation request.
     */
    private String meetingId;

    private String isConfirm;

    public void setPage(String page){
        this.page = page;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPage(){
        return this.page;
    }

    public String getPageSize(){
        return this.pageSize;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(String isConfirm) {
        this.isConfirm = isConfirm;
    }
}

package com.calsalia.workbench.entity;

public class WorkScheduleParam {

    /**
     * Both are strings, so the direction is sent as "0" or "1".
     */
    public String type;        //	0:前一周 1：后一周
    public String username;    //用户ID
}

/*
 * String constants naming the kinds of schedule creation that an intent's type can request, with
 * an annotation that lists the allowed values.
 */
package com.calsalia.schedule;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * description:创建日程 传过来的intent的 type 拼接key
 */

public final class ScheduleInfoType {
    @StringDef({COMMON, MEETING, ADD, FLIGHTINFO, TICKETINFO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface info {
    }

    /**
     * 普通创建
     */
    public static final String COMMON = "common";
    /**
     * 添加一个会议日程
     */
    public static final String MEETING  = "meeting";
    /**
     * 添加一个日历
     */
    public static final String ADD = "add";
    /**
     * 添加一个机票信息
     */
    public static final String FLIGHTINFO = "flightInfo";

    /**
     * 添加一个火车票信息
     */
    public static final String TICKETINFO = "ticketInfo";


}

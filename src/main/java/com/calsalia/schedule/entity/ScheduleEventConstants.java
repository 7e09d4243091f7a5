/*
 * String codes naming kinds of schedule data, from plain and system entries to holidays, leave,
 * copies, interviews, flights, tickets and participants.
 */
package com.calsalia.schedule.entity;

public class ScheduleEventConstants {

    public static final String TYPE_NONE_SCHEDULE = "none"; //非日程数据
    public static final String TYPE_ORIGIN_SCHEDULE = "schedule"; //原生日程
    public static final String TYPE_SYSTEM_SCHEDULE = "system"; //系统日程
    public static final String TYPE_VISITOR_SCHEDULE = "visitor"; //访客
    public static final String TYPE_REST_SCHEDULE = "rest"; // 节假日
    public static final String TYPE_TEAM_SCHEDULE = "team"; //团队
    public static final String TYPE_MEETING_SCHEDULE = "meeting"; //会议邀约
    public static final String TYPE_QJ_SCHEDULE = "QJ"; //请假
    public static final String TYPE_CC_SCHEDULE = "CC"; //抄送

    /**
     * The codes differ in case and style ("QJ", "FlightInfo", "schedule"), so any match against
     * them must use the exact spelling.
     */
    public static final String TYPE_MS_SCHEDULE = "MS"; //面试
    public static final String TYPE_FLIGHT_SCHEDULE = "FlightInfo"; //航班
    public static final String TYPE_TICKET_SCHEDULE = "TicketInfo"; //车票

    public static final String TYPE_CYR_SCHEDULE = "scheduleCyr"; //参与人

}

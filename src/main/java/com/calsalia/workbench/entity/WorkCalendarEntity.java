/*
 * One calendar day cell, holding display strings plus public flags for selection, expiry, weekend,
 * today and schedule.
 */
package com.calsalia.workbench.entity;

public class WorkCalendarEntity {
    public String dayOfWeek;
    public String day;
    public String formatDay;

    public boolean selected;//当前被选中的
    public boolean notExpire;//是否没过期,true=没过期
    public boolean weekend;
    public boolean currentDay;
    public boolean dot;//是否有日程
}

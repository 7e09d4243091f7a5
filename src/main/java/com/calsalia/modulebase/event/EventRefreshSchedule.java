/*
 * A mutable event asking listeners to refresh schedule data, optionally carrying a start time
 * string.
 */
package com.calsalia.modulebase.event;

/**
 * desc 刷新日程数据
 *
 */
public class EventRefreshSchedule {

    private String scheduleStartTime;

    /**
     * With this form, scheduleStartTime stays null, so readers must handle a missing start time.
     */
    public EventRefreshSchedule() {

    }

    public EventRefreshSchedule(String scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }

    public String getScheduleStartTime() {
        return scheduleStartTime;
    }

    public void setScheduleStartTime(String scheduleStartTime) {
        this.scheduleStartTime = scheduleStartTime;
    }
}

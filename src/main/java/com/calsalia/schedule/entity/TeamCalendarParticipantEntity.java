/*
 * Carries one team calendar's key, name, creator, description and int type through getters and
 * setters that store values unchanged; ScheduleContract.Model.getTeamCalendar returns lists of it.
 */
package com.calsalia.schedule.entity;

public class TeamCalendarParticipantEntity {
    private String dataKey;
    private String calendarName;
    private String creator;
    private String calendarDesc;
    /**
     * Primitive int, so it reads 0 until setType is called.
     */
    private int type;

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCalendarDesc() {
        return calendarDesc;
    }

    public void setCalendarDesc(String calendarDesc) {
        this.calendarDesc = calendarDesc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

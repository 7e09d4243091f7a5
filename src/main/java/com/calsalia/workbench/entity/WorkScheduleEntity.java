/*
 * Top-level schedule response holding the server's current time and a list of per-day entries.
 */
package com.calsalia.workbench.entity;

import java.util.List;

public class WorkScheduleEntity {
    public String nowTime;
    public List<WorkScheduleDayEntity> ScheduleList;
}

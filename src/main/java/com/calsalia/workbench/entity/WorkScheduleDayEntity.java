/*
 * One day of a schedule response, with its date and that day's items.
 */
package com.calsalia.workbench.entity;

import java.util.List;

public class WorkScheduleDayEntity {
    public String scheduleDate;
    public List<WorkScheduleItemEntity> scheduleData;
}

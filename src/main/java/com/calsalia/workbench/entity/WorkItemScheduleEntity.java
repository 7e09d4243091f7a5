/*
 * Schedule work item that holds only the schema for adding a schedule.
 */
package com.calsalia.workbench.entity;

public class WorkItemScheduleEntity {

    public String addScheduleSchema;
}

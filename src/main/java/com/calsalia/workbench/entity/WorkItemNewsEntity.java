/*
 * News work item with title, publish time, image and link schema.
 */
package com.calsalia.workbench.entity;

public class WorkItemNewsEntity {

    public String schema;
    public String title;
    public String pubTime;
    public String img;
}

/*
 * Meeting work item holding host, time, place, attendee names and title, plus separate attend and
 * decline button URLs and the meeting id.
 */
package com.calsalia.workbench.entity;

import java.util.List;

public class WorkItemMeetingEntity {

    public String host;
    public String meetingTime;
    public String meetingPlace;
    public List<String> actors;
    public String title;
    public String createTime;
    public String schema;
    public String unAttendeeButtonUrl;  //不参加会议,getUrl
    public String attendeeButtonUrl;        //参会,postUrl
    public String businessId;                //会议id
}

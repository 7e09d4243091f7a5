/*
 * Describes one selectable calendar source on the schedule screen, with a checked flag. A source
 * is the user's own schedule, a team or authorization label, or a single team or authorization
 * entry. The constructor fixes the label and the memory cache key from scheduleType. A team or
 * authorization entry then gets its data through setTeamCalendar or setAuthorizeCalendar and its
 * name through setLabelName. Equality uses the id, which is set separately through setId.
 */
package com.calsalia.schedule.entity;

import java.util.UUID;

/**
 * 标签本地实体 主要作标识接口 区分日程种类
 */

public class OtherTypeScheduleEntity {
    //注：日程界面用到的实体，主类型固定加id

    private boolean checked;

    public static final int TYPE_SELF = 0; // 自己(默认)
    public static final int TYPE_LABEL_TEAM = 1; // 3.属于团队 默认
    public static final int TYPE_LABEL_AUTHORIZE = 2; // 1.属于授权
    public static final int TYPE_TEAM = 3; // 2.是团队
    public static final int TYPE_AUTHORIZE = 4; // 4.是授权
    public static final String DEFAULT_CACHE_KEY = "SELF";

    private int scheduleType;
    private AuthorizeEntity authorizeCalendar;
    private TeamCalendarParticipantEntity teamCalendar;
    private int type;
    private String id;
    private String labelName;

    /**
     * Set only in the constructor and never changed afterwards, so a source keeps one key for its
     * whole life.
     */
    private String memoryCacheKey;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Every instance gets a fresh random UUID key except TYPE_SELF, which always uses SELF. As a
     * result, all self entries share one key, while two team entries never do. TYPE_TEAM,
     * TYPE_AUTHORIZE and any other value leave labelName null until setLabelName is called.
     */
    public OtherTypeScheduleEntity(int scheduleType) {
        this.scheduleType = scheduleType;
        this.memoryCacheKey = UUID.randomUUID().toString();
        if (scheduleType == TYPE_SELF){
            labelName = "我的日程";
            this.memoryCacheKey = DEFAULT_CACHE_KEY;
        }else if (scheduleType == TYPE_LABEL_TEAM){
            labelName = "团队日程";
        }else if (scheduleType == TYPE_LABEL_AUTHORIZE){
            labelName = "他人日程";
        }
    }

    public String getMemoryCacheKey() {
        return memoryCacheKey;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public TeamCalendarParticipantEntity getTeamCalendar() {
        return teamCalendar;
    }

    public void setTeamCalendar(TeamCalendarParticipantEntity teamCalendar) {
        this.teamCalendar = teamCalendar;
    }

    public AuthorizeEntity getAuthorizeCalendar() {
        return authorizeCalendar;
    }

    public void setAuthorizeCalendar(AuthorizeEntity authorizeCalendar) {
        this.authorizeCalendar = authorizeCalendar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OtherTypeScheduleEntity) {
            OtherTypeScheduleEntity otherTypeScheduleEntity = (OtherTypeScheduleEntity) obj;
            // Two entities are equal only when both ids are non-null and the same string; if
            // either id is null, the result is false.
            return id != null &&otherTypeScheduleEntity.getId() != null &&  id.equals(otherTypeScheduleEntity.getId());
        }
        // An object of any other kind falls back to Object's identity check.
        return super.equals(obj);
    }
}

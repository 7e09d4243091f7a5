/*
 * Holds one schedule event as the server sends it, with times, repeat rules, meeting, participant
 * and team fields kept as strings or boxed numbers. Identity rests on three fields: id, datetime
 * and endtime. equals needs all three to be non-empty and equal, hashCode hashes the same three,
 * and compareTo sorts by start time, then end time, then id. Sorting compares the time strings as
 * text, so it follows real time only while every value uses one zero-padded format. clone gives a
 * field-by-field copy of the event.
 */
package com.calsalia.schedule.entity;

import android.support.annotation.NonNull;

import com.calsalia.schedule.util.StringUtils;

import java.util.Arrays;

/**
 * Implements Cloneable so that the Object.clone call in clone returns a copy instead of throwing.
 */
public class ScheduleEventEntity extends BaseMultipleEntity implements Comparable<ScheduleEventEntity>,
        Cloneable {
    //全天
    public static final String ALLDAY = "全天";

    private String id;         //系统生成UUID
    private String userName;   //用户工号
    private String userTruename;  //用户姓名
    private String content;    //日程内容
    private String datetime;   //日程开始时间
    private String endtime;    //日程结束时间
    private String reminderTime;  //提醒时间
    /**
     * Boolean with no default, so it is null until set, and unboxing it without a null check would
     * throw.
     */
    private Boolean isRepeat;          //是否循环
    private String repeatCycle;       //循环周期
    private String inputUser;       //添加日程人员
    private String inputUserTruename;  //添加人员姓名
    private String inputUserCreateTime;  //添加日程时间
    private String inputUserUpdateTime;  //修改日程时间
    private String type;
    private String annex;     //drawable路径
    private String meetingAnnex; //是否需要附件 0代表不需要 1代表需要
    private String spare1; //备用字段:是内部日程还是外部日程(内部日程传值：0，外部日程不传值)
    /**
     * Starts as "0", so a newly built event counts as shown until a setter or the server says
     * otherwise.
     */
    private String isHide = "0";    //是否隐藏 0：显示 1：隐藏
    private String createtime;
    private String updatetime;
    private String calendarDataKey;

    //会议字段
    private String flowNo;
    private String meetingTitle;
    private String meetingPlace;
    private String meetingPersonnel;
    private String queRenMeetingPersonnel;
    private String daiQueRenMeetingPersonnel;
    private String queRenBuMeetingPersonnel;

    /**
     * A string, not a Boolean: it starts as the text "false", so any check on it must compare
     * text.
     */
    private String isReminded = "false";  //已提醒

    //目前存在的字段
    private Integer logicDel = 0; //删除标志 0是未删除，1 为删除
    /**
     * Starts at 1, so a new event needs a repeat reminder unless it is set to 0 or 2.
     */
    private Integer repeatRemind = 1; //是否需要重复提醒1为需要提醒，2和0为不需要提醒

    private String repeatStartTime; //循环开始时间，格式 yyyy-MM-dd HH:mm:ss
    private String repeatEndTime; //循环结束时间，格式 yyyy-MM-dd HH:mm:ss

    private String eid;  //外部系统id
    private String systemNo;  //来源系统   对应字典表的 systemNo
    /**
     * No default, unlike logicDel and repeatRemind, so it stays null until a value is set.
     */
    private Integer meetingCancel;  // 邀约会议取消状态 0 未取消，1 已取消（取消之后应该给前台返回 daiQueRenMeetingPersonnel = 0）


    //参与人相关字段（返回字段更新）
    private String cyr;  //参与人（工号，参与人可以多个）
    private String cyfqr;  //参与人发起者
    private String cyfqrTruename;  //参与人发起者
    private String qrcyr; //确认参与人  ，
    /**
     * Integer flag that starts at 0. It is separate from the ALLDAY label above, which is text.
     */
    private Integer allday = 0; //是否全天

    private String teamParticipant;  //团队参与人
    private Integer updateStatus = 0; //接口同步修改数据库 ——修改下状态
    private String dataKey; //区分数据状态

    /**
     * Leaves the inherited itemType untouched.
     */
    public ScheduleEventEntity() {

    }

    /**
     * Sets the itemType field inherited from BaseMultipleEntity, so callers can build an event
     * already tagged with a list item kind.
     */
    public ScheduleEventEntity(int itemType) {
        this.itemType = itemType;
    }

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName 要设置的 userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return userTruename
     */
    public String getUserTruename() {
        return userTruename;
    }

    /**
     * @param userTruename 要设置的 userTruename
     */
    public void setUserTruename(String userTruename) {
        this.userTruename = userTruename;
    }

    /**
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content 要设置的 content
     */
    public void setContent(String content) {
        this.content = content;
    }


    /**
     * @return reminderTime
     */
    public String getReminderTime() {
        return reminderTime;
    }

    /**
     * @param reminderTime 要设置的 reminderTime
     */
    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    /**
     * @return isRepeat
     */
    public Boolean getIsRepeat() {
        return isRepeat;
    }

    /**
     * @param isRepeat 要设置的 isRepeat
     */
    public void setIsRepeat(Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    /**
     * @return repeatCycle
     */
    public String getRepeatCycle() {
        return repeatCycle;
    }

    /**
     * @param repeatCycle 要设置的 repeatCycle
     */
    public void setRepeatCycle(String repeatCycle) {
        this.repeatCycle = repeatCycle;
    }

    /**
     * @return inputUser
     */
    public String getInputUser() {
        return inputUser;
    }

    /**
     * @param inputUser 要设置的 inputUser
     */
    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    /**
     * @return inputUserTruename
     */
    public String getInputUserTruename() {
        return inputUserTruename;
    }

    /**
     * @param inputUserTruename 要设置的 inputUserTruename
     */
    public void setInputUserTruename(String inputUserTruename) {
        this.inputUserTruename = inputUserTruename;
    }

    /**
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type 要设置的 type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return annex
     */
    public String getAnnex() {
        return annex;
    }

    /**
     * @param annex 要设置的 annex
     */
    public void setAnnex(String annex) {
        this.annex = annex;
    }

    public String getSpare1() {
        return spare1;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public String getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

    public String getMeetingPersonnel() {
        return meetingPersonnel;
    }

    public void setMeetingPersonnel(String meetingPersonnel) {
        this.meetingPersonnel = meetingPersonnel;
    }

    public String getQueRenMeetingPersonnel() {
        return queRenMeetingPersonnel;
    }

    public void setQueRenMeetingPersonnel(String queRenMeetingPersonnel) {
        this.queRenMeetingPersonnel = queRenMeetingPersonnel;
    }

    public String getDaiQueRenMeetingPersonnel() {
        return daiQueRenMeetingPersonnel;
    }

    public void setDaiQueRenMeetingPersonnel(String daiQueRenMeetingPersonnel) {
        this.daiQueRenMeetingPersonnel = daiQueRenMeetingPersonnel;
    }

    public String getQueRenBuMeetingPersonnel() {
        return queRenBuMeetingPersonnel;
    }

    public void setQueRenBuMeetingPersonnel(String queRenBuMeetingPersonnel) {
        this.queRenBuMeetingPersonnel = queRenBuMeetingPersonnel;
    }

    public String getIsReminded() {
        return isReminded;
    }

    public void setIsReminded(String isReminded) {
        this.isReminded = isReminded;
    }

    public String getIsHide() {
        return isHide;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    public String getMeetingAnnex() {
        return meetingAnnex;
    }

    public void setMeetingAnnex(String meetingAnnex) {
        this.meetingAnnex = meetingAnnex;
    }

    /**
     * The field is an Integer, so setLogicDel(null) is possible, and callers that unbox the value
     * should expect null.
     */
    public Integer getLogicDel() {
        return logicDel;
    }

    public void setLogicDel(Integer logicDel) {
        this.logicDel = logicDel;
    }

    public Integer getRepeatRemind() {
        return repeatRemind;
    }

    public void setRepeatRemind(Integer repeatRemind) {
        this.repeatRemind = repeatRemind;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getSystemNo() {
        return systemNo;
    }

    public void setSystemNo(String systemNo) {
        this.systemNo = systemNo;
    }

    public Integer getMeetingCancel() {
        return meetingCancel;
    }

    public void setMeetingCancel(Integer meetingCancel) {
        this.meetingCancel = meetingCancel;
    }

    public String getCyr() {
        return cyr;
    }

    public void setCyr(String cyr) {
        this.cyr = cyr;
    }

    public String getCyfqr() {
        return cyfqr;
    }

    public void setCyfqr(String cyfqr) {
        this.cyfqr = cyfqr;
    }

    public String getCyfqrTruename() {
        return cyfqrTruename;
    }

    public void setCyfqrTruename(String cyfqrTruename) {
        this.cyfqrTruename = cyfqrTruename;
    }

    public String getQrcyr() {
        return qrcyr;
    }

    public void setQrcyr(String qrcyr) {
        this.qrcyr = qrcyr;
    }

    public Integer getAllday() {
        return allday;
    }

    public void setAllday(Integer allday) {
        this.allday = allday;
    }

    public String getCalendarDataKey() {
        return calendarDataKey;
    }

    public void setCalendarDataKey(String calendarDataKey) {
        this.calendarDataKey = calendarDataKey;
    }

    public String getTeamParticipant() {
        return teamParticipant;
    }

    public void setTeamParticipant(String teamParticipant) {
        this.teamParticipant = teamParticipant;
    }

    public Integer getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(Integer updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getDatetime() {
        return datetime;
    }

    /**
     * datetime, endtime and id feed equals, hashCode and compareTo. Changing one while the event
     * sits in a hash set or sorted list changes its hash and its place, so remove it first and add
     * it back after.
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * A second getter and setter pair for isRepeat: a value written through setRepeat shows in
     * getIsRepeat, and the other way round.
     */
    public Boolean getRepeat() {
        return isRepeat;
    }

    public void setRepeat(Boolean repeat) {
        isRepeat = repeat;
    }

    public String getInputUserCreateTime() {
        return inputUserCreateTime;
    }

    public void setInputUserCreateTime(String inputUserCreateTime) {
        this.inputUserCreateTime = inputUserCreateTime;
    }

    public String getInputUserUpdateTime() {
        return inputUserUpdateTime;
    }

    public void setInputUserUpdateTime(String inputUserUpdateTime) {
        this.inputUserUpdateTime = inputUserUpdateTime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRepeatStartTime() {
        return repeatStartTime;
    }

    public void setRepeatStartTime(String repeatStartTime) {
        this.repeatStartTime = repeatStartTime;
    }

    public String getRepeatEndTime() {
        return repeatEndTime;
    }

    public void setRepeatEndTime(String repeatEndTime) {
        this.repeatEndTime = repeatEndTime;
    }

    @Override
    public boolean equals(Object obj) {
        // A reference to the same object is equal at once. This is the only way an event with an
        // empty key field can compare equal.
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // ScheduleEventEntity, even with the same keys.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ScheduleEventEntity schedule = (ScheduleEventEntity) obj;
        // All six key strings must be non-empty, or the answer is false. For example, two separate
        // events with id "a", datetime "09:00" and a null endtime are not equal.
        if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(schedule.getId()) && !StringUtils.isEmpty(datetime) && !StringUtils.isEmpty(schedule.getDatetime()) && !StringUtils.isEmpty(endtime) && !StringUtils.isEmpty(schedule.getEndtime())) {
            return id.equals(schedule.getId()) && datetime.equals(schedule.getDatetime()) && endtime.equals(schedule.getEndtime());
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with nulls allowed. Because equals demands equal
        // strings for all three, equal events always share a hash code.
        return Arrays.hashCode(new Object[]{id, datetime, endtime});
    }

    @Override
    public String toString() {
        // Lists every field declared in this class but not the inherited itemType. A new field
        // appears here only once it is added to this string by hand.
        return "Schedule [id=" + id + ", userName=" + userName
                + ", userTruename=" + userTruename + ", content=" + content
                + ", datetime=" + datetime + ", endtime=" + endtime
                + ", reminderTime=" + reminderTime + ", isRepeat=" + isRepeat
                + ", repeatCycle=" + repeatCycle + ", inputUser=" + inputUser
                + ", inputUserTruename=" + inputUserTruename
                + ", inputUserCreateTime=" + inputUserCreateTime
                + ", inputUserUpdateTime=" + inputUserUpdateTime + ", type="
                + type + ", annex=" + annex + ", meetingAnnex=" + meetingAnnex + ", spare1=" + spare1 + ", isHide=" + isHide
                + ", createtime=" + createtime + ", updatetime=" + updatetime
                + ", calendarDataKey=" + calendarDataKey + ", flowNo=" + flowNo + ", meetingTitle=" + meetingTitle
                + ", meetingPlace=" + meetingPlace + ", meetingPersonnel=" + meetingPersonnel + ", queRenMeetingPersonnel="
                + queRenMeetingPersonnel + ", daiQueRenMeetingPersonnel=" + daiQueRenMeetingPersonnel + ", queRenBuMeetingPersonnel="
                + queRenBuMeetingPersonnel + ", isReminded=" + isReminded + ", logicDel=" + logicDel + ", repeatRemind=" + repeatRemind
                + ", repeatStartTime=" + repeatStartTime + ", repeatEndTime=" + repeatEndTime + ", eid=" + eid
                + ", systemNo=" + systemNo + ", meetingCancel=" + meetingCancel + ", cyr=" + cyr + ", cyfqr=" + cyfqr
                + ", cyfqrTruename=" + cyfqrTruename + ", qrcyr=" + qrcyr + ", allday=" + allday + ", teamParticipant="
                + teamParticipant + ", updateStatus=" + updateStatus + ", dataKey=" + dataKey + "]";
    }

    @Override
    public int compareTo(@NonNull ScheduleEventEntity another) {

        // The same reference sorts as equal before any field is read.
        if (this == another) {
            return 0;
        }

        // A null argument, or one of another class, returns 0 rather than throwing, so it sorts as
        // equal to this event.
        if (another == null || getClass() != another.getClass()) {
            return 0;
        }

        // 先按开始时间，再按结束时间，最后按id排序
        // All three differences are computed up front, but id only decides when both times are
        // equal. An empty key field sorts before a filled one, and two empty fields count as
        // matching for that key, while equals returns false for such a pair.
        int idDiff = compareKey(id, another.getId());
        int datetimeDiff = compareKey(datetime, another.getDatetime());
        int endTimeDiff = compareKey(endtime, another.getEndtime());
        // Example: A runs "09:00" to "10:00" and B runs "09:00" to "11:00". datetimeDiff is 0 and
        // endTimeDiff is negative, so A sorts first and the ids are never consulted.
        return datetimeDiff == 0 ? (endTimeDiff == 0 ? idDiff : endTimeDiff) : datetimeDiff;
    }

    /**
     * Compares two key strings, treating empty values specially before falling back to plain text
     * order.
     */
    private static int compareKey(String a, String b) {
        // Emptiness is whatever StringUtils.isEmpty reports, read once for each side.
        boolean aEmpty = StringUtils.isEmpty(a);
        boolean bEmpty = StringUtils.isEmpty(b);
        if (aEmpty || bEmpty) {
            // If a is empty and b is "09:00", the result is -1; if both are empty, the result is
            // 0.
            return aEmpty == bEmpty ? 0 : (aEmpty ? -1 : 1);
        }
        // String.compareTo goes char by char, so "9:00" sorts after "10:00" because '9' is greater
        // than '1'. Only zero-padded times sort in time order.
        return a.compareTo(b);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}

/*
 * Holds one schedule entry with its repeat, reminder, meeting and participant details as plain
 * fields, each exposed through a getter and setter that store and return the value unchanged. No
 * method checks, parses or links one field to another, so the class keeps no invariants of its
 * own. Every time value is kept as a string in whatever format the caller supplies, and fields can
 * be filled or read in any order.
 */
package com.calsalia.schedule.entity;

/**
 * Package-private, so only classes in the entity package can create or use it. It has only the
 * implicit no-argument constructor, which leaves every object field null and both int fields zero
 * until a setter runs.
 */
class ScheduleRepeatEntity {
    /**
     * Primitive id, so it reads 0 on a fresh object until setId is called.
     */
    private int id;
    private String type;
    /**
     * The start and end of the entry are kept as raw strings; nothing here parses them or checks
     * that the end falls after the start.
     */
    private String datetime;
    private String endtime;
    private String content;
    /**
     * Several flag-like fields here and below (isReminded, isHide, logicDel, meetingCancel,
     * allday, updateStatus) are strings, so the class accepts any text or null for them as given.
     */
    private String isReminded;
    private String reminderTime;
    /**
     * Creation and update stamps of the entry, separate from the inputUser stamps below; this
     * class sets neither pair on its own.
     */
    private String createtime;
    private String updatetime;
    private String userName;
    private String userTruename;
    private String eid;
    private String cyr;
    private String cyfqr;
    private String cyfqrTruename;
    private String qrcyr;
    /**
     * The only boxed Boolean field, so it can be null as well as true or false; an entry whose
     * repeat state was never set reads back as null rather than false.
     */
    private Boolean isRepeat;
    private String repeatCycle;
    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int repeatRemind;
    /**
     * Bounds of the repeat window, stored as strings with no ordering or format enforced by this
     * class.
     */
    private String repeatStartTime;
    private String repeatEndTime;
    private String inputUser;
    private String inputUserTruename;
    private String inputUserCreateTime;
    private String inputUserUpdateTime;
    private String meetingTitle;
    private String meetingPlace;
    private String meetingPersonnel;
    private String queRenMeetingPersonnel;
    private String daiQueRenMeetingPersonnel;
    private String queRenBuMeetingPersonnel;
    private String flowNo;
    private String systemNo;
    private String spare1;
    private String isHide;
    private String logicDel;
    private String annex;
    private String meetingAnnex;
    /**
     * calendarDataKey and dataKey (the last field) are independent string fields; setting one does
     * not change the other.
     */
    private String calendarDataKey;
    private String meetingCancel;
    private String updateStatus;
    private String allday;
    private String teamParticipant;
    private String dataKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTruename() {
        return userTruename;
    }

    public void setUserTruename(String userTruename) {
        this.userTruename = userTruename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    /**
     * Returns the Boolean typed as Object, so callers must cast before using it as a boolean. The
     * result is null when setIsRepeat was never called or was passed null, and unboxing that null
     * throws NullPointerException.
     */
    public Object getIsRepeat() {
        return isRepeat;
    }

    /**
     * Stores the argument directly, so passing null puts the repeat state back to its initial
     * null.
     */
    public void setIsRepeat(Boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    /**
     * Like the other Object-returning getters in this class, this returns a field declared as
     * String, so the value is either a String or null and can be cast to String.
     */
    public Object getRepeatCycle() {
        return repeatCycle;
    }

    public void setRepeatCycle(String repeatCycle) {
        this.repeatCycle = repeatCycle;
    }

    public Object getInputUser() {
        return inputUser;
    }

    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    public Object getInputUserTruename() {
        return inputUserTruename;
    }

    public void setInputUserTruename(String inputUserTruename) {
        this.inputUserTruename = inputUserTruename;
    }

    public Object getInputUserCreateTime() {
        return inputUserCreateTime;
    }

    public void setInputUserCreateTime(String inputUserCreateTime) {
        this.inputUserCreateTime = inputUserCreateTime;
    }

    public Object getInputUserUpdateTime() {
        return inputUserUpdateTime;
    }

    public void setInputUserUpdateTime(String inputUserUpdateTime) {
        this.inputUserUpdateTime = inputUserUpdateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getAnnex() {
        return annex;
    }

    public void setAnnex(String annex) {
        this.annex = annex;
    }

    public Object getMeetingAnnex() {
        return meetingAnnex;
    }

    public void setMeetingAnnex(String meetingAnnex) {
        this.meetingAnnex = meetingAnnex;
    }

    public Object getSpare1() {
        return spare1;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public String getIsHide() {
        return isHide;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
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

    public Object getCalendarDataKey() {
        return calendarDataKey;
    }

    public void setCalendarDataKey(String calendarDataKey) {
        this.calendarDataKey = calendarDataKey;
    }

    public Object getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(String flowNo) {
        this.flowNo = flowNo;
    }

    public Object getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public Object getMeetingPlace() {
        return meetingPlace;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

    public Object getMeetingPersonnel() {
        return meetingPersonnel;
    }

    public void setMeetingPersonnel(String meetingPersonnel) {
        this.meetingPersonnel = meetingPersonnel;
    }

    public Object getQueRenMeetingPersonnel() {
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

    public Object getLogicDel() {
        return logicDel;
    }

    public void setLogicDel(String logicDel) {
        this.logicDel = logicDel;
    }

    /**
     * Returns the stored int unchanged; setRepeatRemind accepts any int, including negatives, with
     * no range check.
     */
    public int getRepeatRemind() {
        return repeatRemind;
    }

    public void setRepeatRemind(int repeatRemind) {
        this.repeatRemind = repeatRemind;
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

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public Object getSystemNo() {
        return systemNo;
    }

    public void setSystemNo(String systemNo) {
        this.systemNo = systemNo;
    }

    public Object getMeetingCancel() {
        return meetingCancel;
    }

    public void setMeetingCancel(String meetingCancel) {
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

    public Object getAllday() {
        return allday;
    }

    public void setAllday(String allday) {
        this.allday = allday;
    }

    public Object getTeamParticipant() {
        return teamParticipant;
    }

    public void setTeamParticipant(String teamParticipant) {
        this.teamParticipant = teamParticipant;
    }

    public Object getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public Object getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}

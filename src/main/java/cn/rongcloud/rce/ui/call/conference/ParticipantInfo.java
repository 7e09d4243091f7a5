package cn.rongcloud.rce.ui.call.conference;

/**
 * One tile of the call opening grid. Type 1 is the add tile, 2 the remove tile, 3 a staff member
 * (by user id) and 4 a phone contact (by number).
 */
public class ParticipantInfo {
    private int type;
    private String userId;
    private String phoneNum;

    public ParticipantInfo(int type, String userId, String phoneNum) {
        this.type = type;
        this.userId = userId;
        this.phoneNum = phoneNum;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}

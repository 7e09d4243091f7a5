package cn.rongcloud.rce.lib.model;

/**
 * A department as t_depart keeps it; memberCount counts the staff in it and below it.
 */
public class DepartmentInfo {
    private String id;
    private String name;
    private int memberCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}

package cn.rongcloud.rce.lib.model;

/**
 * One row of an organization's direct member list: a staff member, a department or a company.
 */
public class BaseOrgMemberInfo {
    protected String id;
    protected OrganizationType type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OrganizationType getType() {
        return type;
    }

    public void setType(OrganizationType type) {
        this.type = type;
    }
}

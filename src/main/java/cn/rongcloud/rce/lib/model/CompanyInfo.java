/*
 * Holds one company as Gson fills it from snake_case keys, with setters for filling it by hand.
 * The company kind is stored as the raw int from "type" and turned into a CompanyType only when
 * read. Identity for equals and hashCode rests on the id alone.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company as the server sends it and t_company keeps it. Two infos are equal when their ids are,
 * so a company can key a map.
 */
public class CompanyInfo {
    private String id;
    private String name;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("parent_id")
    private String parentId;
    @SerializedName("portrait_url")
    private String portraitUrl;
    @SerializedName("member_count")
    private int memberCount;
    /**
     * Gson sets this by field name from the "type" key. A value of 1 reads as INDEPENDENT, and any
     * other number, including the default 0, reads as NORMAL.
     */
    private int type;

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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public CompanyType getCompanyType() {
        return CompanyType.valueOf(type);
    }

    /**
     * Stores the enum's number; a null argument throws NullPointerException.
     */
    public void setCompanyType(CompanyType companyType) {
        this.type = companyType.getValue();
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two infos with the same id but different names are equal, and
        // an info whose id is null matches nothing.
        return o instanceof CompanyInfo && id != null && id.equals(((CompanyInfo) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}

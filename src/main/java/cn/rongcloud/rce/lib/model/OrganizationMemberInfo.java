/*
 * Mutable view of one organization node, built up through setters, that adds to BaseOrgMemberInfo
 * a display name, portrait, staff counts, an executive flag for the node itself, a company type
 * and the list of ancestors.
 */
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organization tree with what the lists show about it. path holds the node's
 * ancestors, the top one first; memberCount and executiveCount count the staff below the node.
 */
public class OrganizationMemberInfo extends BaseOrgMemberInfo {
    private String name;
    private String portraitUrl;
    private int memberCount;
    private int executiveCount;
    /**
     * A flag for this node alone, kept apart from executiveCount, which counts executives below
     * the node; neither setter checks it against the other.
     */
    private boolean executive;
    private CompanyType companyType;
    /**
     * Starts as an empty list, not null, so getPath can be iterated on a fresh instance; setPath
     * replaces the list by reference and may put null here.
     */
    private List<OrganizationPathInfo> path = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getExecutiveCount() {
        return executiveCount;
    }

    public void setExecutiveCount(int executiveCount) {
        this.executiveCount = executiveCount;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public void setCompanyType(CompanyType companyType) {
        this.companyType = companyType;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this object.
     */
    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }
}

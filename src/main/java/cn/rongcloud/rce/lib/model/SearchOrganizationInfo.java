/*
 * Mutable search hit for a department or company, filled by setters: the kind of node, its staff
 * and executive counts, its ancestor path, and the range where the keyword hit its name.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * A department or company search hit, with its ancestors and staff counts.
 */
public class SearchOrganizationInfo {
    private String id;
    private String name;
    private String portraitUrl;
    private OrganizationType organizationType;
    /**
     * count and excutiveCount are stored exactly as given; no setter ties one to the other.
     */
    private int count;
    private int excutiveCount;
    /**
     * Unlike OrganizationMemberInfo, path has no default and is null until setPath is called.
     */
    private List<OrganizationPathInfo> path;
    /**
     * Both ends stay -1 until setNameMatch; since the pair is always written together, a reader
     * can test either end for -1.
     */
    private int nameMatchStart = -1;
    private int nameMatchEnd = -1;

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

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public OrganizationType getOrganizationType() {
        return organizationType;
    }

    public void setOrganizationType(OrganizationType organizationType) {
        this.organizationType = organizationType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getExcutiveCount() {
        return excutiveCount;
    }

    public void setExcutiveCount(int excutiveCount) {
        this.excutiveCount = excutiveCount;
    }

    public List<OrganizationPathInfo> getPath() {
        return path;
    }

    public void setPath(List<OrganizationPathInfo> path) {
        this.path = path;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    /**
     * Stores both ends as given, without comparing them with each other or with the length of
     * name; a later call replaces both.
     */
    public void setNameMatch(int start, int end) {
        nameMatchStart = start;
        nameMatchEnd = end;
    }
}

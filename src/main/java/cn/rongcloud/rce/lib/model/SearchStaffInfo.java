/*
 * Mutable staff search hit filled by setters: identity and display fields, an executive flag, a
 * stored count, and three separate start/end match ranges, each written as a pair by its own
 * setter.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A staff search hit. The match ranges mark where the keyword was found in the name, alias or
 * position (start inclusive, end exclusive; -1 when it was not found there). count is the number of
 * staff holding the position, for position hits.
 */
public class SearchStaffInfo {
    private String id;
    private String name;
    private String alias;
    private String portraitUrl;
    private String departName;
    private String phoneNumber;
    private String position;
    private boolean executive;
    /**
     * A plain stored value; unlike SearchPositionInfo.getCount, it is not derived from a list and
     * stays 0 until setCount is called.
     */
    private int count;
    /**
     * All six ends start at -1. Each setter writes both ends of one range at once, e.g. keyword
     * "an" found in name "Jane" gives setNameMatch(1, 3), and name.substring(1, 3) is "an".
     */
    private int nameMatchStart = -1;
    private int nameMatchEnd = -1;
    private int aliasMatchStart = -1;
    private int aliasMatchEnd = -1;
    /**
     * The position range marks the hit inside position, separate from the name and alias ranges;
     * one hit can carry several ranges at once.
     */
    private int positionMatchStart = -1;
    private int positionMatchEnd = -1;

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

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNameMatchStart() {
        return nameMatchStart;
    }

    public int getNameMatchEnd() {
        return nameMatchEnd;
    }

    /**
     * No check is made here; both values are stored as given, and a later call replaces both ends.
     */
    public void setNameMatch(int start, int end) {
        nameMatchStart = start;
        nameMatchEnd = end;
    }

    public int getAliasMatchStart() {
        return aliasMatchStart;
    }

    public int getAliasMatchEnd() {
        return aliasMatchEnd;
    }

    public void setAliasMatch(int start, int end) {
        aliasMatchStart = start;
        aliasMatchEnd = end;
    }

    public int getPositionMatchStart() {
        return positionMatchStart;
    }

    public int getPositionMatchEnd() {
        return positionMatchEnd;
    }

    public void setPositionMatch(int start, int end) {
        positionMatchStart = start;
        positionMatchEnd = end;
    }
}

/*
 * Copies a GroupInfo's id, name, portrait, member count and type code when built, then carries an
 * optional range where the keyword hit the group name and a list of matching members that callers
 * add to.
 */
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group search hit: by its name (with the matched range) or by members whose names match.
 */
public class SearchGroupInfo {
    private final String id;
    private final String groupName;
    private final String groupPortraitUrl;
    private final int memberCnt;
    private final int type;
    /**
     * Both ends stay -1 until setGroupNameMatch is called, so -1 marks a hit that did not come
     * from the group name.
     */
    private int groupNameMatchStart = -1;
    private int groupNameMatchEnd = -1;
    /**
     * Final and created empty; getMatchMemberList hands out this same list, and adding to it is
     * the only way to record member matches.
     */
    private final List<SearchStaffInfo> matchMemberList = new ArrayList<>();

    public SearchGroupInfo(GroupInfo groupInfo) {
        id = groupInfo.getId();
        groupName = groupInfo.getName();
        groupPortraitUrl = groupInfo.getPortraitUrl();
        memberCnt = groupInfo.getMemberCnt();
        // Stores the type's int value, so getType returns a code, not the enum; groupInfo and its
        // type must be non-null here.
        type = groupInfo.getType().getValue();
    }

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPortraitUrl() {
        return groupPortraitUrl;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    /** The GroupInfo.GroupType value. */
    public int getType() {
        return type;
    }

    public int getGroupNameMatchStart() {
        return groupNameMatchStart;
    }

    public int getGroupNameMatchEnd() {
        return groupNameMatchEnd;
    }

    public void setGroupNameMatch(int start, int end) {
        groupNameMatchStart = start;
        groupNameMatchEnd = end;
    }

    public List<SearchStaffInfo> getMatchMemberList() {
        return matchMemberList;
    }
}

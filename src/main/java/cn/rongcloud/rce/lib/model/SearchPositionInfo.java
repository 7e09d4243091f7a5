/*
 * One position hit: the position text, the ids of staff who hold it, and where the keyword hit the
 * text; getCount is derived from the list, not stored.
 */
package cn.rongcloud.rce.lib.model;

import java.util.ArrayList;

/**
 * A position (duty) search hit with the staff who hold it.
 */
public class SearchPositionInfo {
    private String position;
    /**
     * Final and exposed by getSearchStaffIds, so callers fill it directly; an id added twice is
     * counted twice by getCount.
     */
    private final ArrayList<String> searchStaffIds = new ArrayList<>();
    private int positionMatchStart = -1;
    private int positionMatchEnd = -1;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getCount() {
        return searchStaffIds.size();
    }

    public ArrayList<String> getSearchStaffIds() {
        return searchStaffIds;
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

/*
 * Holds the unread notice count from getNoticesSum as a String, which callers must parse.
 */
package com.calsalia.workbench.entity;

public class WorkNoticeNoReadEntity {


    /**
     * unReadSum : 8
     */

    private String unReadSum;

    public String getUnReadSum() {
        return unReadSum;
    }

    public void setUnReadSum(String unReadSum) {
        this.unReadSum = unReadSum;
    }
}

/*
 * Holds one row of PinGeneralListActivity. The adapter shows portraitUrl and title, and hands the
 * whole model, including the staff member, to the click and delete handlers.
 */
package cn.rongcloud.rce.ui.pin;

import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * 列表中的一行：头像、标题和它所代表的员工
 */
public class ListItemModel {
    private StaffInfo staffInfo;
    private String portraitUrl;
    private String title;
    /**
     * Drawable resource id passed to setAvatar alongside portraitUrl.
     */
    private int defaultIcon;

    public StaffInfo getStaffInfo() {
        return staffInfo;
    }

    public void setStaffInfo(StaffInfo staffInfo) {
        this.staffInfo = staffInfo;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }
}

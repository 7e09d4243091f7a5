package cn.rongcloud.rce.ui.contactx.portal;

/**
 * An organization row of the contact portal: the company or department it opens, the text shown
 * for it, and an optional icon (0 keeps the row's own portrait).
 */
public class ContactDepartItemInfo {
    private String id;
    private String displayName;
    private int showImgId;

    public ContactDepartItemInfo(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getShowImgId() {
        return showImgId;
    }

    public void setShowImgId(int showImgId) {
        this.showImgId = showImgId;
    }
}

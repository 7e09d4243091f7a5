/*
 * Carries an image resource id, a label and a share id through getters and setters.
 */
package com.calsalia.ecloud.widget.popupwindow;

/**
 * Plain data holder with no validation.
 */
public class IMLargeClass {
    private int ImageResourceId;
    private String  label;
    private String shareId;

    public int getImageResourceId() {
        return ImageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        // The field name starts with a capital letter, so it differs from the parameter and needs
        // no this prefix.
        ImageResourceId = imageResourceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}

package com.calsalia.ecloud.widget.popupwindow;

/**
 * Plain data holder with no validation. The accessors named ...ResourceId hold the text itself as
 * a String, not a resource id.
 */
public class IMLargeClass {
    private int ImageResourceId;
    private String  TextViewResource;
    private String shareId;

    public int getImageResourceId() {
        return ImageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        ImageResourceId = imageResourceId;
    }

    public String getTextViewResourceId() {
        return TextViewResource;
    }

    public void setTextViewResourceId(String textViewResourceId) {
        TextViewResource = textViewResourceId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }
}

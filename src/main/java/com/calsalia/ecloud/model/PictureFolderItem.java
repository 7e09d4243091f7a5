package com.calsalia.ecloud.model;

/**
 * An image of the picture picker: its media id (for the thumbnail), file path and whether it is
 * selected.
 */
public class PictureFolderItem {

    private long imageid;
    private String filePath;
    private boolean selected;

    public long getImageid() {
        return imageid;
    }

    public void setImageid(long imageid) {
        this.imageid = imageid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

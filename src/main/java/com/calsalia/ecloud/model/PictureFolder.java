package com.calsalia.ecloud.model;

/**
 * A folder of the picture picker: its name, how many images it holds, and the media id of the
 * image shown as its cover.
 */
public class PictureFolder {

    private String name;
    private int count;
    private long imageid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getImageid() {
        return imageid;
    }

    public void setImageid(long imageid) {
        this.imageid = imageid;
    }
}

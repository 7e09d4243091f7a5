package io.rongcloud.moment.kit.adapter;

/**
 * The header row of a user's moments: the cover picture.
 */
public class MomentHeaderModel {

    private final String coverUrl;

    public MomentHeaderModel(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}

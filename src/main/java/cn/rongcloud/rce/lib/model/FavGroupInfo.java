/*
 * Holds one favourite group as four values fixed at construction, with getters only, so an
 * instance never changes after it is built.
 */
package cn.rongcloud.rce.lib.model;

/**
 * A group the user keeps among the favourites.
 */
public class FavGroupInfo {
    private final String id;
    private final String name;
    private final String portraitUrl;
    private final int count;

    public FavGroupInfo(String id, String name, String portraitUrl, int count) {
        this.id = id;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getCount() {
        return count;
    }
}

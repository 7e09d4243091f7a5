package cn.rongcloud.rce.lib.model;

/**
 * The little every user id has: a name, a portrait and the kind of account (robots have no more).
 */
public class UserBasicInfo {
    private String id;
    private String name;
    private String portraitUrl;
    private UserType userType;

    public UserBasicInfo(String id, String name, String portraitUrl, UserType userType) {
        this.id = id;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.userType = userType;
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

    public UserType getUserType() {
        return userType;
    }
}

package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user as a friend search or a new friendship gives it; tel is the user's mobile number.
 */
public class FriendInfo {
    private String id;
    private String name;
    @SerializedName("portrait_url")
    private String portraitUrl;
    @SerializedName("user_type")
    private int userType;
    @SerializedName("mobile")
    private String tel;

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
        return UserType.valueOf(userType);
    }

    public String getTel() {
        return tel;
    }
}

/*
 * Holds a public service account's id, name, portrait link, description and home page link, set
 * once through the constructor and read through getters.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * A public service account, as the server sends it and t_public_service keeps it.
 */
public class PublicServiceInfo {
    private String id;
    private String name;
    /**
     * Gson fills portraitUrl from the JSON key portrait_url and homePageUrl from home_page_url;
     * the other fields are read under their own names.
     */
    @SerializedName("portrait_url")
    private String portraitUrl;
    private String description;
    @SerializedName("home_page_url")
    private String homePageUrl;

    public PublicServiceInfo(String id, String name, String portraitUrl, String description, String homePageUrl) {
        this.id = id;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.description = description;
        this.homePageUrl = homePageUrl;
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

    public String getDescription() {
        return description;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }
}

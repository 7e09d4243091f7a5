/*
 * Holds the server's newest-version reply as Gson fills it, mapping snake_case keys onto the
 * fields. It is Serializable, so Java serialization can carry it, and it offers getters only.
 */
package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The newest app version the server offers.
 */
public class AppVersionInfo implements Serializable {
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("release_note")
    private String releaseNote;
    /**
     * Kept as the raw int from force_upgrade; when the key is absent, Gson leaves it at 0.
     */
    @SerializedName("force_upgrade")
    private int forceUpgrade;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }
}

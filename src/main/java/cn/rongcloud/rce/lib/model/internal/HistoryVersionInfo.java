/*
 * Holds the app's version history as read from JSON: a list under the key "android", where each
 * entry has a version name, a release note and a creation time, all read back through getters
 * only.
 */
package cn.rongcloud.rce.lib.model.internal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The versions the app has had, newest first.
 */
public class HistoryVersionInfo {
    private List<AndroidBean> android;

    public List<AndroidBean> getAndroid() {
        return android;
    }

    /**
     * Gson fills this from the snake_case keys named on each field, and it has no setters.
     */
    public static class AndroidBean implements Serializable {
        @SerializedName("version_name")
        private String versionName;
        @SerializedName("release_note")
        private String releaseNote;
        @SerializedName("create_dt")
        private long createDt;

        public String getVersionName() {
            return versionName;
        }

        public String getReleaseNote() {
            return releaseNote;
        }

        public long getCreateDt() {
            return createDt;
        }
    }
}

package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's presence on each platform, and how many seconds the subscription to it lasts.
 */
public class PresenceInfo {
    private List<DatasEntity> datas;
    private long duration;

    public List<DatasEntity> getDatas() {
        return datas;
    }

    public long getDuration() {
        return duration;
    }

    public static class DatasEntity {
        private String title;
        private String value;
        @SerializedName("update_dt")
        private long updateDt;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public long getUpdateDt() {
            return updateDt;
        }
    }
}

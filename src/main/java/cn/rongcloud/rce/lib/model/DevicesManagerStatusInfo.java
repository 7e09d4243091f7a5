package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * The user's settings that concern the other devices, as name/value pairs (e.g. "pc_lock_screen").
 */
public class DevicesManagerStatusInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

/*
 * Holds the app's server-supplied configuration as plain strings, one per entry: URL prefixes,
 * numeric limits, a flag and embedded JSON for shortcut entries. ApiConfigurationManager fills it
 * from the network response, writes it to preferences as JSON and reads it back, while ApiGetUtil
 * turns single strings into URLs, numbers, booleans or ShortcutPopListBean objects. Gson maps JSON
 * keys straight to the field names, since no field carries a rename annotation, so the field
 * names, not the accessor names, define both the server format and the stored format.
 */
package com.calsalia.modulebase.business.apiconfiguration;

import java.io.Serializable;

/**
 * @title 配置应用接口地址
 */

public class ApiConfigurationBean implements Serializable {
    /**
     * Both limits are kept as text and parsed with Integer.parseInt in ApiGetUtil; a missing or
     * non-numeric value falls back to 300 for the minimum and 3000 for the maximum.
     */
    private String config_message_max;
    private String config_message_min;
    /**
     * Base URL to which ApiGetUtil appends "?issueId=" and the packet id, so the stored value is
     * expected to end just before a query string.
     */
    private String config_red_packet_detail;
    private String config_meeting;
    private String config_guide;
    private String config_long_lakelet;
    private String config_mycicle;
    private String config_mylongbi;
    private String config_feedback;
    private String config_basicinfo;
    private String config_postinfo;
    private String config_rankae;
    private String config_postae;
    private String config_appdetail;
    /**
     * Prefixes for chat-history URLs: ApiGetUtil appends the account id directly, then
     * "&destusercode=" or "&groupId=", so each prefix has to end exactly where the account id
     * belongs, for example after an open query parameter.
     */
    private String config_p2p_history;
    private String config_group_history;
    /**
     * Read as a flag: only the exact text "false" disables red packets in ApiGetUtil; null or any
     * other text counts as enabled.
     */
    private String config_red_availability;
    /**
     * These seven entries, down to config_all_read, hold JSON text rather than URLs; ApiGetUtil
     * parses each non-empty one into a ShortcutPopListBean.
     */
    private String config_it_feedback;
    private String config_scan;
    private String config_create_schedule;
    private String config_conversation;
    private String config_long_lakelet_consulting;
    private String config_mobile_check_in;
    private String config_all_read;
    private String config_phone_number;
    private String config_login_pass;


    public String getConfig_it_feedback() {
        return config_it_feedback;
    }

    public void setConfig_it_feedback(String config_it_feedback) {
        this.config_it_feedback = config_it_feedback;
    }

    public String getConfig_scan() {
        return config_scan;
    }

    public void setConfig_scan(String config_scan) {
        this.config_scan = config_scan;
    }

    public String getConfig_create_schedule() {
        return config_create_schedule;
    }

    public void setConfig_create_schedule(String config_create_schedule) {
        this.config_create_schedule = config_create_schedule;
    }

    public String getConfig_conversation() {
        return config_conversation;
    }

    public void setConfig_conversation(String config_conversation) {
        this.config_conversation = config_conversation;
    }

    public String getConfig_long_lakelet_consulting() {
        return config_long_lakelet_consulting;
    }

    public void setConfig_long_lakelet_consulting(String config_long_lakelet_consulting) {
        this.config_long_lakelet_consulting = config_long_lakelet_consulting;
    }

    public String getConfig_mobile_check_in() {
        return config_mobile_check_in;
    }

    public void setConfig_mobile_check_in(String config_mobile_check_in) {
        this.config_mobile_check_in = config_mobile_check_in;
    }

    public String getConfig_all_read() {
        return config_all_read;
    }

    public void setConfig_all_read(String config_all_read) {
        this.config_all_read = config_all_read;
    }

    public String getConfig_phone_number() {
        return config_phone_number;
    }

    public void setConfig_phone_number(String config_phone_number) {
        this.config_phone_number = config_phone_number;
    }

    public String getConfig_login_pass() {
        return config_login_pass;
    }

    public void setConfig_login_pass(String config_login_pass) {
        this.config_login_pass = config_login_pass;
    }

    public String getConfig_red_packet_detail() {
        return config_red_packet_detail;
    }

    public void setConfig_red_packet_detail(String config_red_packet_detail) {
        this.config_red_packet_detail = config_red_packet_detail;
    }

    public String getConfig_message_max() {
        return config_message_max;
    }

    public void setConfig_message_max(String config_message_max) {
        this.config_message_max = config_message_max;
    }

    public String getConfig_message_min() {
        return config_message_min;
    }

    public void setConfig_message_min(String config_message_min) {
        this.config_message_min = config_message_min;
    }


    /**
     * These accessor names differ from the field name and from the setConfig_ pattern used
     * elsewhere, but Gson ignores accessors, so renaming the methods leaves the JSON unchanged
     * while renaming config_meeting would not.
     */
    public String getConfigMeetingApi() {
        return config_meeting;
    }

    public void setConfigMeetingApi(String config_meeting) {
        this.config_meeting = config_meeting;
    }

    public String getConfigGuideApi() {
        return config_guide;
    }

    public void setConfigGuideApi(String config_guide) {
        this.config_guide = config_guide;
    }

    /**
     * Returns config_long_lakelet even though the getter's name does not match the field; the
     * setter keeps the field's own name.
     */
    public String getLittleLakeletApi() {
        return config_long_lakelet;
    }

    public void setConfig_long_lakelet(String config_long_lakelet) {
        this.config_long_lakelet = config_long_lakelet;
    }

    public String getMycicleApi() {
        return config_mycicle;
    }

    public void setConfig_mycicle(String config_mycicle) {
        this.config_mycicle = config_mycicle;
    }

    public String getMylongbiApi() {
        return config_mylongbi;
    }

    public void setConfig_mylongbi(String config_mylongbi) {
        this.config_mylongbi = config_mylongbi;
    }

    public String getFeedbackApi() {
        return config_feedback;
    }

    public void setConfig_feedback(String config_feedback) {
        this.config_feedback = config_feedback;
    }

    public String getBasicinfoApi() {
        return config_basicinfo;
    }

    public void setConfig_basicinfo(String config_basicinfo) {
        this.config_basicinfo = config_basicinfo;
    }

    public String getPostinfoApi() {
        return config_postinfo;
    }

    public void setConfig_postinfo(String config_postinfo) {
        this.config_postinfo = config_postinfo;
    }

    public String getRankaeApi() {
        return config_rankae;
    }

    public void setConfig_rankae(String config_rankae) {
        this.config_rankae = config_rankae;
    }

    public String getpostaeApi() {
        return config_postae;
    }

    public void setConfig_postae(String config_postae) {
        this.config_postae = config_postae;
    }

    public String getAppdetailApi() {
        return config_appdetail;
    }

    public void setConfig_appdetail(String config_appdetail) {
        this.config_appdetail = config_appdetail;
    }

    /**
     * Used by ApiGetUtil.getPrivateChatHistory; the value is only a prefix, not a complete URL.
     */
    public String getP2PHistoryApi() {
        return config_p2p_history;
    }

    public void setConfig_p2p_history(String config_p2p_history) {
        this.config_p2p_history = config_p2p_history;
    }

    public String getGroupHistoryApi() {
        return config_group_history;
    }

    public void setConfig_group_history(String config_group_history) {
        this.config_group_history = config_group_history;
    }

    public String getConfig_red_availability() {
        return config_red_availability;
    }

    public void setConfig_red_availability(String config_red_availability) {
        this.config_red_availability = config_red_availability;
    }
}

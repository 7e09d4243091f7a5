/*
 * Turns the cached configuration into ready-to-use values for the rest of the app. Each method
 * gets a fresh bean from ApiConfigurationManager, then builds a URL, parses a number or flag, or
 * converts an embedded JSON string into a ShortcutPopListBean. When the cache or the entry is
 * absent, the fallbacks differ: null for history URLs and shortcuts, a built-in guide URL, an
 * empty red-packet URL, red packets enabled, and 300 or 3000 characters for the message limits.
 */
package com.calsalia.modulebase.business.apiconfiguration;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;

/**
 * @title 获取api
 */

public class ApiGetUtil {

    /**
     * 获取点对点聊天记录的api
     *
     * @param destUserCode 目标用户id
     * @return api
     */
    public static String getPrivateChatHistory(String destUserCode) {
        // The token bean is dereferenced before the configuration is checked, so this runs even
        // when no history URL is configured.
        String userId = UserInfoManager.getTokenBean().getLxAccount();
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        String api = null;
        if (bean != null) {
            api = bean.getP2PHistoryApi();
            if (api != null) {
                // Example: prefix "P?user=", account "u1" and target "u2" give
                // "P?user=u1&destusercode=u2"; neither id is URL-encoded.
                api = api + userId + "&destusercode=" + destUserCode;
            }
        }
        return api;
    }

    /**
     * 获取群聊天记录的api
     * @param groupId 群id
     * @return api
     */
    public static String getGroupChatHistory(String groupId) {
        String userId = UserInfoManager.getTokenBean().getLxAccount();
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        String api = null;
        if (bean != null) {
            api = bean.getGroupHistoryApi();
            if (api != null) {
                // Same scheme as the private history: prefix "P?user=", account "u1" and group
                // "g7" yield "P?user=u1&groupId=g7".
                api = api + userId + "&groupId=" + groupId;
            }
        }
        return api;
    }

    /**
     * 获取使用指南url
     * @return url
     */
    public static String getGuideUrl() {

        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null) {
            String url = bean.getConfigGuideApi();
            // TextUtils.isEmpty treats both null and "" as missing, so either one selects the
            // built-in guide URL below.
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "https://portal.example:20003/#/guigance";
    }


    /**
     * 获取红包详情url
     * @return url
     */
    public static String getRedPacketDetail(String issueId) {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        // Returns "" rather than null when nothing is configured; base "B" with issue "42" yields
        // "B?issueId=42".
        if (bean != null && bean.getConfig_red_packet_detail() != null) {
            return bean.getConfig_red_packet_detail() + "?issueId=" + issueId;
        }
        return "";
    }

    public static boolean getRedAvailability(){
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null) {
            // The comparison with the literal "false" is case-sensitive, so "False", "0", null or
            // a missing bean all leave red packets enabled.
            if ("false".equals(bean.getConfig_red_availability())){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取消息最少字符数
     */
    public static int getMessageMin() {
        int min = 300;
        try {
            ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
            if (bean != null) {
                // parseInt throws NumberFormatException for null or non-numeric text, and the
                // catch keeps the default of 300, while "120" gives 120. Unlike most methods here,
                // errors raised while reading the configuration are caught too.
                min = Integer.parseInt(bean.getConfig_message_min());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * 获取消息最大字符数
     */
    public static int getMessageMax() {
        int max = 3000;
        try {
            ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
            if (bean != null) {
                // Same fallback rule as getMessageMin, with 3000 as the default.
                max = Integer.parseInt(bean.getConfig_message_max());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * 获取IT报修快捷入口数据
     */
    public static ShortcutPopListBean getConfigItFeedBack() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null) {
            String configJson = bean.getConfig_it_feedback();
            if (!TextUtils.isEmpty(configJson)) {
                // A new Gson parses the embedded JSON on each call; nothing here catches a parse
                // error, so malformed text throws to the caller.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取扫一扫快捷入口数据
     */
    public static ShortcutPopListBean getConfigScan() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_scan();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback as the IT-feedback entry, reading config_scan.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取创建日程快捷入口数据
     */
    public static ShortcutPopListBean getConfigCreateSchedule() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_create_schedule();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback, reading config_create_schedule.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取会话快捷入口数据
     */
    public static ShortcutPopListBean getConfigConverstion() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_conversation();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback, reading config_conversation.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取长小湖咨询快捷入口数据
     */
    public static ShortcutPopListBean getConfigLongLakeletConsulting() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_long_lakelet_consulting();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback, reading config_long_lakelet_consulting.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取移动签到快捷入口数据
     */
    public static ShortcutPopListBean getConfigMobileCheckIn() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_mobile_check_in();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback, reading config_mobile_check_in.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }

    /**
     * 获取全部已读快捷入口数据
     */
    public static ShortcutPopListBean getConfigAllRead() {
        ApiConfigurationBean bean = ApiConfigurationManager.getInstance().getConfigurations();
        if (bean != null){
            String configJson = bean.getConfig_all_read();
            if (!TextUtils.isEmpty(configJson)) {
                // Same parsing and null fallback, reading config_all_read.
                return new Gson().fromJson(configJson, ShortcutPopListBean.class);
            }
        }
        return null;
    }
}

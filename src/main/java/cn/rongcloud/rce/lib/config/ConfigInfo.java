/*
 * Gson maps the server's feature configuration onto these classes, with @SerializedName tying the
 * snake_case JSON keys to the fields. Features holds one Feature per switchable function, and
 * feature() looks one up by FeatureConfigManager.ConfigType. Moment is a Feature that also carries
 * an address, so feature() returns it like the other flags. The conference-call flags, robot ids,
 * password level and URLs are read only through Features' package-private accessors.
 * FeatureConfigManager calls these accessors after checking that a configuration exists.
 */
package cn.rongcloud.rce.lib.config;

import com.google.gson.annotations.SerializedName;

/**
 * The feature configuration the app server hands out (GET config/features): the IM app key, which
 * features are on, the robots' ids and the addresses of the web parts.
 */
public class ConfigInfo {
    /**
     * The JSON key is "rongcloud"; when it is absent the field stays null, and getRongIMInfo
     * returns null.
     */
    @SerializedName("rongcloud")
    private RongIMInfo rongIMInfo;
    private Features features;

    public RongIMInfo getRongIMInfo() {
        return rongIMInfo;
    }

    public Features getFeatures() {
        return features;
    }

    public static class RongIMInfo {
        @SerializedName("app_key")
        private String appKey;

        public String getAppKey() {
            return appKey;
        }
    }

    public static class Feature {
        /**
         * A key that is absent from the feature's JSON leaves this false, so the feature counts as
         * off.
         */
        protected boolean enable;

        public boolean isEnable() {
            return enable;
        }
    }

    public static class Moment extends Feature {
        @SerializedName("server_address")
        private String serverAddress;

        public String getServerAddress() {
            return serverAddress;
        }
    }

    /**
     * The fields are private, but the enclosing Features still reads them through the nested-class
     * access rule.
     */
    public static class ConferenceCall {
        private boolean staff;
        private boolean visitor;
    }

    public static class Features {
        private Feature friend;
        @SerializedName("org_structure")
        private Feature orgStructure;
        @SerializedName("water_mark")
        private Feature waterMark;
        private Feature registration;
        private Feature sms;
        private Feature emoticon;
        private Feature privacy;
        @SerializedName("red_packet")
        private Feature redPacket;
        private Feature voip;
        private Moment moment;
        @SerializedName("conference_call")
        private ConferenceCall conferenceCall;
        @SerializedName("file_transfer_robot_id")
        private String fileTransferRobotId;
        @SerializedName("approval_robot_id")
        private String approvalRobotId;
        /**
         * When the key is absent, the level stays 0, the same value FeatureConfigManager returns
         * without any configuration.
         */
        @SerializedName("password_security_level")
        private int passwordSecurityLevel;
        @SerializedName("qrcode_url")
        private String qrCodeUrl;
        @SerializedName("work_url")
        private String workUrl;

        public Moment getMoment() {
            return moment;
        }

        /**
         * Returns null when the JSON lacks that feature's object, and also for a ConfigType that
         * has no case here; FeatureConfigManager.getFeature treats null as off.
         */
        Feature feature(FeatureConfigManager.ConfigType type) {
            switch (type) {
                case CONFIG_FRIEND:
                    return friend;
                case CONFIG_ORG_STRUCTURE:
                    return orgStructure;
                case CONFIG_WATER_MARK_ENABLE:
                    return waterMark;
                case CONFIG_REGISTRATION:
                    return registration;
                case CONFIG_SMS_ENABLE:
                    return sms;
                case CONFIG_EMOTICON:
                    return emoticon;
                case CONFIG_PRIVACY:
                    return privacy;
                case CONFIG_REDPACKET:
                    return redPacket;
                case CONFIG_VOIP:
                    return voip;
                case CONFIG_MOMENT:
                    return moment;
                default:
                    return null;
            }
        }

        /**
         * A configuration without "conference_call" leaves the field null, which gives false here
         * rather than an exception.
         */
        boolean conferenceCallAsStaff() {
            return conferenceCall != null && conferenceCall.staff;
        }

        boolean conferenceCallAsVisitor() {
            return conferenceCall != null && conferenceCall.visitor;
        }

        String getFileTransferRobotId() {
            return fileTransferRobotId;
        }

        String getApprovalRobotId() {
            return approvalRobotId;
        }

        int getPasswordSecurityLevel() {
            return passwordSecurityLevel;
        }

        String getQrCodeUrl() {
            return qrCodeUrl;
        }

        String getWorkUrl() {
            return workUrl;
        }
    }
}

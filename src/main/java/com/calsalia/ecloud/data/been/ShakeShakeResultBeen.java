package com.calsalia.ecloud.data.been;

/**
 * Reply of the shake service: code "0" with the matched user in data.
 */
public class ShakeShakeResultBeen {

    private String code;
    private Result data;

    public String getCode() {
        return code;
    }

    public Result getData() {
        return data;
    }

    /**
     * The user the shake matched, and the greeting shown for the match.
     */
    public static class Result {
        private String userName;
        private String trueName;
        private String headIcon;
        private String tradingType;
        private String jobs;
        private String type;
        private String content;

        public String getUserName() {
            return userName;
        }

        public String getTrueName() {
            return trueName;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public String getTradingType() {
            return tradingType;
        }

        public String getJobs() {
            return jobs;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }
}

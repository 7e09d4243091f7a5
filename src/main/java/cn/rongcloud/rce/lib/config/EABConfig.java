package cn.rongcloud.rce.lib.config;

import com.calsalia.basiclib.data.net.HostSetting;

import cn.rongcloud.rce.lib.utils.RCEImageDownloader;

/**
 * The data layer's start-up settings: the app server every task talks to, the push channels and the
 * image downloader. Built once with {@link Builder} and handed to TaskManager.init.
 */
public class EABConfig {
    private String appServer;
    private String miAppId;
    private String miAppkey;
    private boolean hmsPush;
    private String blinkCmp;
    private String blinkSniffer;
    private RCEImageDownloader imageDownloader;

    private EABConfig() {
    }

    /** The app server's API root, ending with "/" (e.g. "http://host/api/"). */
    public String getAppServer() {
        return appServer;
    }

    public String getMiAppId() {
        return miAppId;
    }

    public String getMiAppkey() {
        return miAppkey;
    }

    public boolean isHmsPush() {
        return hmsPush;
    }

    public String getBlinkCmp() {
        return blinkCmp;
    }

    public String getBlinkSniffer() {
        return blinkSniffer;
    }

    public RCEImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    public static class Builder {
        private final EABConfig config = new EABConfig();

        /** The server setting (HostSetting) is applied here, so every task reaches the same host. */
        public Builder setAppServer(String appServer) {
            String url = HostSetting.apply(appServer);
            if (url != null && !url.endsWith("/")) {
                url = url + "/";
            }
            config.appServer = url;
            return this;
        }

        public Builder setMiPush(String appId, String appKey) {
            config.miAppId = appId;
            config.miAppkey = appKey;
            return this;
        }

        public Builder enableHMS(boolean enable) {
            config.hmsPush = enable;
            return this;
        }

        public Builder imageDownloader(RCEImageDownloader downloader) {
            config.imageDownloader = downloader;
            return this;
        }

        public EABConfig build() {
            return config;
        }
    }
}

package com.calsalia.basiclib.data.net;

import android.text.TextUtils;

/**
 * The one setting that points every server address the code names at another server, such as a
 * stand-in on this machine: the system property "ecloud.server" (for example
 * "http://127.0.0.1:43210"). Without it every address stays as given.
 */
public final class HostSetting {

    private static final String PROPERTY = "ecloud.server";

    private HostSetting() {
    }

    /**
     * Returns url with its scheme, host and port replaced by the setting's; path and query are
     * kept. An empty url, or no setting, gives url unchanged.
     */
    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        int rest = schemeEnd < 0 ? 0 : schemeEnd + 3;
        while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
            rest++;
        }
        return server + url.substring(rest);
    }
}

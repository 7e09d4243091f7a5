package com.calsalia.basiclib.data.net;

import java.net.URI;

/**
 * The one setting that points the app at another server: the system property "ecloud.server"
 * (scheme://host:port). Placeholder until the shared helper lands on main.
 */
public class HostSetting {

    /** url with its scheme://host:port replaced by the setting's, path and query kept. */
    public static String apply(String url) {
        String server = System.getProperty("ecloud.server");
        if (server == null || server.isEmpty() || url == null || url.isEmpty()) {
            return url;
        }
        try {
            URI u = URI.create(url);
            String rest = u.getRawPath() == null ? "" : u.getRawPath();
            if (u.getRawQuery() != null) {
                rest += "?" + u.getRawQuery();
            }
            return server.replaceAll("/+$", "") + rest;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}

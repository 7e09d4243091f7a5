/*
 * Holds one bridge call, split into the parts of the URL the page loaded. Each part is set and
 * read on its own, and every part is null until its setter is called.
 */
package com.calsalia.app.maia.webkit;

import java.util.Map;

/**
 * A call from the page to the native bridge, parsed from the URL the page loads
 * (protocol://host/path?query#fragment); messageID tells calls apart.
 */
public class Message {

    private String messageID;
    private String protocol;
    private String host;
    private String path;
    /**
     * Holds query parameters by name. The setter stores the given map itself and the getter hands
     * back that same map.
     */
    private Map<String, String> queryMap;
    private String fragment;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getQueryMap() {
        return queryMap;
    }

    public void setQueryMap(Map<String, String> queryMap) {
        this.queryMap = queryMap;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
}

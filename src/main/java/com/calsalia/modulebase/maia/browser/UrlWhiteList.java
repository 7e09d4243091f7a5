/*
 * Host names that UrlWhiteListManager compares against; there, each one also accepts any of its
 * subdomains.
 */
package com.calsalia.modulebase.maia.browser;

public class UrlWhiteList {

    public static final String TRUSTED1 = "portal.example";
    public static final String TRUSTED2 = "portal-alt.example";
    public static final String TRUSTED3 = "portal-test.example";
    public static final String TRUSTED4 = "portal-test-alt.example";
}

/*
 * Single callback asking the host to open a web URL with a given title.
 */
package com.calsalia.app.maia.webkit;

public interface INavigationCallBack {

    void jumpToWeb(String url, String title);

}

/*
 * Host navigation actions: open a web URL, return a JS result, reload, go back.
 */
package com.calsalia.app.maia.webkit;

public interface INavigationListener {

    void jumpToWeb(String url, String title, int orientation, int htmlTitle);

    void setJsResult(String result);

    void reLoad();

    void goBack();

}

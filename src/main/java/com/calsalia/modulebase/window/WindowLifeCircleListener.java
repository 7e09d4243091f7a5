/*
 * Callbacks for window show, hide, and back-to-desktop events.
 */
package com.calsalia.modulebase.window;

public interface WindowLifeCircleListener {
    void onShow(boolean byUser);

    void onHide(boolean byUser);

    void onBackToDesktop();

}

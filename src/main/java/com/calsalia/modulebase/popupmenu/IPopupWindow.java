/*
 * Popup contract with two calls, one to show the popup and one to dismiss it.
 */
package com.calsalia.modulebase.popupmenu;

public interface IPopupWindow {
    void show();
    void dismiss();
}

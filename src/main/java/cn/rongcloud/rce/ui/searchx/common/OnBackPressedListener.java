/*
 * Callbacks for the system back event and the action bar's up button, each returning a boolean.
 */
package cn.rongcloud.rce.ui.searchx.common;

public interface OnBackPressedListener {
    /**
     * 系统级返回事件
     */
    boolean onBackPressed();

    /**
     * ActionBar中左上角的回退按钮单击事件
     */
    boolean onBackClick();
}

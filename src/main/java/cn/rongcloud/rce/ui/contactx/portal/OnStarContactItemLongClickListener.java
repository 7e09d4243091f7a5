/*
 * Callback for a long press on a starred contact, given that contact's staff id.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public interface OnStarContactItemLongClickListener {
    void onStarContactLongClick(String staffId);
}

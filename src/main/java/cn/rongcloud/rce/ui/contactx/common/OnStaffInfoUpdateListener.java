/*
 * Callbacks that report a staff member's new portrait URL or new alias, keyed by staff id.
 */
package cn.rongcloud.rce.ui.contactx.common;

public interface OnStaffInfoUpdateListener {

    void onStaffPortraitUpdate(String staffId, String imageUrl);

    void onStaffAliasUpdate(String staffId, String alias);
}

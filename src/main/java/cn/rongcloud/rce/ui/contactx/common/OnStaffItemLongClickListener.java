/*
 * A callback that receives the staff id of a long-pressed staff item.
 */
package cn.rongcloud.rce.ui.contactx.common;

public interface OnStaffItemLongClickListener {

    void onStaffItemLongClick(String staffId);
}

/*
 * A callback that receives the staff id of a clicked staff item.
 */
package cn.rongcloud.rce.ui.contactx.common;

public interface OnStaffItemClickListener {

    void onStaffItemClick(String staffId);

}

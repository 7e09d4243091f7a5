/*
 * Callback for a staff member being checked or unchecked at a position.
 */
package cn.rongcloud.rce.ui.picker;

public interface OnCheckStaffItemListener {
    public void onCheckStaff(String staffId, boolean check, int position);
}

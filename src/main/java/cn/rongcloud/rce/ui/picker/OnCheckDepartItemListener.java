/*
 * Callback for a department being checked or unchecked at a position.
 */
package cn.rongcloud.rce.ui.picker;

public interface OnCheckDepartItemListener {
    public void onCheckDepart(String departId, boolean check, int position);
}

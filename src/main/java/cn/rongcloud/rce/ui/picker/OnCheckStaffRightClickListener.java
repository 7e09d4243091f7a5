/*
 * Callback that receives a staff id on a right click on that staff item.
 */
package cn.rongcloud.rce.ui.picker;

public interface OnCheckStaffRightClickListener {
  public void onCheckStaffRightClick(String staffId);
}

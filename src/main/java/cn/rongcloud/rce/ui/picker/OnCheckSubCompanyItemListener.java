/*
 * Callback for a sub-company being checked or unchecked at a position.
 */
package cn.rongcloud.rce.ui.picker;

public interface OnCheckSubCompanyItemListener {
    public void onCheckSubCompany(String subCompanyId, boolean check, int position);
}

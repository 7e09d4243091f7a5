/*
 * Callback for a tap on the other-company entry; it carries no data.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public interface OnOtherCompanyItemClickListener {

    void onOtherCompanyItemClick();
}

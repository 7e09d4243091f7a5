/*
 * Callback for a tap on the my-groups entry; it carries no data.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public interface OnMyGroupItemClickListener {

    void onMyGroupItemClick();
}

/*
 * Callback for a tap on the my-friends entry; it carries no data.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public interface OnMyFriendItemClickListener {

    void onMyFriendItemClick();
}

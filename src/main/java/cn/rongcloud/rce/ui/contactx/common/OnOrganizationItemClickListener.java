/*
 * A callback that receives an id and a name when a depart item is clicked.
 */
package cn.rongcloud.rce.ui.contactx.common;

public interface OnOrganizationItemClickListener {

    void onDepartItemClick(String id, String name);
}

/*
 * Callback for a tap on the starred-contacts header; isExpand gives the requested state.
 */
package cn.rongcloud.rce.ui.contactx.portal;

public interface OnStarContactCategoryItemClickListener {

    void onStarContactCategoryItemClick(boolean isExpand);
}

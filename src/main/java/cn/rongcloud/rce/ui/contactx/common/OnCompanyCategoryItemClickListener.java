package cn.rongcloud.rce.ui.contactx.common;

/**
 * Called when a company category row is tapped, with its id and expanded flag.
 */
public interface OnCompanyCategoryItemClickListener {

    void onCompanyCategoryItemClick(String id, boolean expanded);

}

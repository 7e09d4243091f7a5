/*
 * Declares a single no-argument callback, onPhoneContactItemClick, for its implementers.
 */
package cn.rongcloud.rce.ui.call.conference;

public interface OnPhoneContactItemClickListener {
    public void onPhoneContactItemClick();
}

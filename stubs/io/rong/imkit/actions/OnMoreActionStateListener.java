/* Stand-in for the IM SDK's UI kit (not served by any registry): told when the conversation enters or leaves "more"
 * (pick messages) mode. */
package io.rong.imkit.actions;

public interface OnMoreActionStateListener {
    void onShownMoreActionLayout();

    void onHiddenMoreActionLayout();
}

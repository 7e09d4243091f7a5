/*
 * Receives a tapped row from PinGeneralListActivity, with that row's model.
 */
package cn.rongcloud.rce.ui.pin;

public interface OnItemClickListener {
    void onListItemClickListener(ListItemModel model);
}

/*
 * Pairs a row value with a view type marked as a layout resource id, so one list can hold rows of
 * different kinds. Both fields can be changed later through setters.
 */
package cn.rongcloud.rce.ui.contactx.common.viewHolder;

import android.support.annotation.LayoutRes;

public class ItemWrapper<T> {

    @LayoutRes
    private int viewType;

    private T itemValue;

    public ItemWrapper(int viewType, T itemValue) {
        this.viewType = viewType;
        this.itemValue = itemValue;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public T getItemValue() {
        return itemValue;
    }

    public void setItemValue(T itemValue) {
        this.itemValue = itemValue;
    }
}

/*
 * Base row for multi-type lists built on the multi-item adapter library; the adapter calls
 * getItemType to choose a layout for each row.
 */
package com.calsalia.schedule.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多类型列表条目，itemType 取 MultipleItemType 中的值
 */
public class BaseMultipleEntity implements MultiItemEntity {

    /**
     * Starts as the NONE type until a subclass or caller sets another value.
     */
    protected int itemType = MultipleItemType.MULTIPLE_ITEM_TYPE_NONE;

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}

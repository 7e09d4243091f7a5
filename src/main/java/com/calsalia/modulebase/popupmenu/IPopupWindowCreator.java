package com.calsalia.modulebase.popupmenu;

/**
 * 小部分类型的 PopupWindow Creator
 */
public interface IPopupWindowCreator {

}

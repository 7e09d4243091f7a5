/*
 * Callback receiving the tapped view and the searchable module that tap selects.
 */
package cn.rongcloud.rce.ui.searchx.common;

import android.view.View;

import cn.rongcloud.rce.ui.searchx.SearchableModule;

public interface OnSearchModuleSelectListener {
    void onSearchModuleSelected(View selectView, SearchableModule module);
}

/*
 * Callback that receives the SearchableModule whose show-more row was tapped.
 */
package cn.rongcloud.rce.ui.searchx;

/**
 * 搜索中心的某一条搜索模块条目被点击的事件监听
 */
public interface OnShowMoreItemClickListener {
    void onShowMoreItemClick(SearchableModule module);
}

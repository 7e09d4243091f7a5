package cn.rongcloud.rce.ui.searchx;

/**
 * 当用户点击某一个搜索结果条目时的事件监听
 */
public interface OnSearchResultItemClickListener<ResultItemType> {
    /**
     * 当用户点击某一个搜索结果条目时
     * @param resultItem 当前点击的条目的结果对象
     */
    void onResultItemClick(ResultItemType resultItem);
}

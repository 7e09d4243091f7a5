package cn.rongcloud.rce.ui.search;

/**
 * Callbacks from SearchBarView, registered through setSearchBarListener.
 */
public interface SearchBarListener {
    /**
     * start search
     *
     * @param key input key
     */
    void onSearchStart(String key);

    /**
     * search content cleared
     */
    void onClearButtonClick();

    /**
     * click soft key search
     */
    void onSoftSearchKeyClick();
}

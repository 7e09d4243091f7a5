/*
 * Declares a fragment's search calls: reset, keyword search and hint text.
 */
package cn.rongcloud.rce.ui.searchx;

public interface SearchSupportFragment {
    void resetSearch();

    void search(String keyword);

    String searchHint();
}

package cn.rongcloud.rce.ui.searchx;

/**
 * Lets fragments set the host activity's search mode, keyword, hint and title.
 */
public interface SearchSupportActivity {
    void updateActionBar(boolean searchMode, String keyword, String hint, String title);


}

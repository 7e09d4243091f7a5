package cn.rongcloud.rce.ui.searchx;

/**
 * Lets fragments set the host activity's back button, title, option text and input hint.
 */
public interface SearchSupportActivity {
    void updateActionBar(boolean canBack, String titleString, String optionTitle, String inputHint);


}

/*
 * One-method contract returning the string a page wants as its action bar title.
 */
package cn.rongcloud.rce.ui.searchx.common;

/**
 * 当前页面要在ActionBar上显示的title
 */
public interface ActionBarTitleProvider {
    String getTitle();
}

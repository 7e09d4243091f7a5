/*
 * No-op SearchBarListener, so callers override only the callbacks they need.
 */
package cn.rongcloud.rce.ui.search;

public class SearchBarAdapter implements SearchBarListener {
    @Override
    public void onSearchStart(String key) {

    }

    @Override
    public void onClearButtonClick() {

    }

    @Override
    public void onSoftSearchKeyClick() {

    }
}

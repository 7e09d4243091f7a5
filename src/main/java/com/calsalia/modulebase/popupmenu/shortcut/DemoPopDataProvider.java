/*
 * Fixed sample data for the shortcut popup. The single instance builds its list once in the
 * constructor, and getData returns that same list every time with no reloading.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import java.util.ArrayList;
import java.util.List;

public class DemoPopDataProvider implements IShortcutPopListDataProvider {

    private List<ShortcutPopListBean> data;

    private DemoPopDataProvider() {
        data = new ArrayList<>();
        ShortcutPopListBean shortcutPopListBean = new ShortcutPopListBean();
        shortcutPopListBean.setIcon("");
        shortcutPopListBean.setName("移动打卡");
        // The same bean object is added six times, so all six grid cells share one instance, and
        // changing it changes every cell.
        for (int i = 0; i < 6; i++) {
            data.add(shortcutPopListBean);
        }
    }

    private static final class Hodler {
        private static final DemoPopDataProvider INSTANCE = new DemoPopDataProvider();
    }

    public static DemoPopDataProvider instance() {
        return Hodler.INSTANCE;
    }

    @Override
    public List<ShortcutPopListBean> getData() {
        return data;
    }
}

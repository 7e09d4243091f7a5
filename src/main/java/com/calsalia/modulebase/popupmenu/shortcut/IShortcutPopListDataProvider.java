package com.calsalia.modulebase.popupmenu.shortcut;

import java.util.List;

/**
 * Supplies the items shown in a shortcut popup grid.
 */
public interface IShortcutPopListDataProvider {

    List<ShortcutPopListBean> getData();
}

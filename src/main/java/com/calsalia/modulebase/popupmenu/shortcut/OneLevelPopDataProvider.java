/*
 * Shortcut list for the centred popup, built from the same five ApiGetUtil entries as the common
 * popup. It is not a singleton: each instance loads in its constructor, so every createTwoLevelPop
 * call gets its own current list.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;

import java.util.ArrayList;
import java.util.List;

public class OneLevelPopDataProvider implements IShortcutPopListDataProvider {

    private List<ShortcutPopListBean> data;

    public OneLevelPopDataProvider() {
        loadData();
    }

    @Override
    public List<ShortcutPopListBean> getData() {
        // An empty list is treated as not loaded, and because loadData is private, this reload is
        // the only way the list refreshes after construction.
        if (data == null || data.size() < 1){
            loadData();
        }
        return data;
    }

    // ToDo 加载数据
    private void loadData() {
        // Null configs are skipped and the order is fixed, giving 0 to 5 entries.
        data = new ArrayList<>();
        ShortcutPopListBean configItFeedBack = ApiGetUtil.getConfigItFeedBack();
        if (configItFeedBack != null){
            data.add(configItFeedBack);
        }
        ShortcutPopListBean configScan = ApiGetUtil.getConfigScan();
        if (configScan != null){
            data.add(configScan);
        }
        ShortcutPopListBean configCreateSchedule = ApiGetUtil.getConfigCreateSchedule();
        if (configCreateSchedule != null){
            data.add(configCreateSchedule);
        }
        ShortcutPopListBean configConverstion = ApiGetUtil.getConfigConverstion();
        if (configConverstion != null){
            data.add(configConverstion);
        }
        ShortcutPopListBean configLongLakeletConsulting = ApiGetUtil.getConfigLongLakeletConsulting();
        if (configLongLakeletConsulting != null){
            data.add(configLongLakeletConsulting);
        }
    }
}

/*
 * Supplies the shortcut list for the work popup from the same five ApiGetUtil configs the common
 * popup uses. One instance is reached through instance(), and its list is loaded on first use and
 * cached.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkPopDataProvider implements IShortcutPopListDataProvider {

    private List<ShortcutPopListBean> data;

    private WorkPopDataProvider() {
    }

    /**
     * Holder idiom: INSTANCE is created the first time instance() touches Hodler, and class
     * initialisation guarantees a single creation.
     */
    private static final class Hodler {
        private static final WorkPopDataProvider INSTANCE = new WorkPopDataProvider();
    }

    public static WorkPopDataProvider instance() {
        return Hodler.INSTANCE;
    }

    @Override
    public List<ShortcutPopListBean> getData() {
        // A null or empty list triggers loadData, so an empty result from ApiGetUtil is fetched
        // again on the next call instead of being kept.
        if (data == null || data.size() < 1){
            loadData();
        }
        return data;
    }

    // ToDo 加载数据
    public void loadData() {
        // Assigns a fresh list rather than clearing the old one, skips null configs and keeps this
        // fixed order, giving 0 to 5 entries.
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

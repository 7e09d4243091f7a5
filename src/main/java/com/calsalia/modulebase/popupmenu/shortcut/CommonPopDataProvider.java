/*
 * Supplies the shortcut list for the common popup from ApiGetUtil's feedback, scan, schedule,
 * conversation and consulting entries. A single instance is reached through instance(). getData
 * loads the list on first use and keeps it until loadData is called again or the list turns out
 * empty.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonPopDataProvider implements IShortcutPopListDataProvider {

    private List<ShortcutPopListBean> data;

    private CommonPopDataProvider() {
    }

    /**
     * Holder idiom: INSTANCE is created the first time instance() touches Hodler, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class Hodler {
        private static final CommonPopDataProvider INSTANCE = new CommonPopDataProvider();
    }

    public static CommonPopDataProvider instance() {
        return Hodler.INSTANCE;
    }

    @Override
    public List<ShortcutPopListBean> getData() {
        // An empty list counts as not loaded. If every ApiGetUtil config is null, each getData
        // call asks ApiGetUtil again.
        if (data == null || data.size() < 1){
            loadData();
        }
        return data;
    }

    // ToDo 加载数据
    public void loadData() {
        // A new list replaces the old one instead of clearing it, so a list a caller already holds
        // is left as it was. Entries keep this order and null configs are skipped, giving 0 to 5
        // items.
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

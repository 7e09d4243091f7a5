package com.calsalia.workbench.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * One workbench card. businessType ("0" general, "1" to-do, "2" news, "3" meeting, "4" schedule)
 * picks the view holder, which maps each raw item to its own entity.
 */
public class WorkBenchListAbstractBean implements Serializable {

    private String appKey;
    private String appName;
    private String appIcon;
    private String sum;
    private String schema;
    private String businessType;
    private List<JsonObject> items;

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getSum() {
        return sum;
    }

    public String getSchema() {
        return schema;
    }

    public String getBusinessType() {
        return businessType;
    }

    /**
     * Raw list: card holders read the items as JsonObject or as plain objects cast to JsonElement.
     */
    public List getItems() {
        return items;
    }
}

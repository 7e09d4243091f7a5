/*
 * Serializable page of workbench list results, with total and page kept as strings plus a list of
 * WorkBenchListAbstractBean. A nested ListEntity holds per-app fields such as key, name, icon,
 * count, schema, business type and item strings.
 */
package com.calsalia.workbench.entity;

import java.io.Serializable;
import java.util.List;

public class WorkBenchListEntity implements Serializable {

    /**
     * Total and page are Strings, so callers must parse them before any arithmetic, and both are
     * null until their setters run.
     */
    private String total;
    private String page;
    /**
     * Elements are WorkBenchListAbstractBean, not the nested ListEntity, and getList returns this
     * stored reference, so changes through it change this entity.
     */
    private List<WorkBenchListAbstractBean> list;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setList(List<WorkBenchListAbstractBean> list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public String getPage() {
        return page;
    }

    public List<WorkBenchListAbstractBean> getList() {
        return list;
    }

    /**
     * Static and package-private, so it can be created without an outer instance, but only from
     * this package.
     */
    static class ListEntity {

        private String appKey;
        private String appName;
        private String appIcon;
        /**
         * sum is a String while businessType is an int, so the two need different handling when
         * compared or shown.
         */
        private String sum;
        private String schema;
        private int businessType;
        private List<String> items;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        public String getAppKey() {
            return appKey;
        }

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

        public int getBusinessType() {
            return businessType;
        }

        public List<String> getItems() {
            return items;
        }
    }
}

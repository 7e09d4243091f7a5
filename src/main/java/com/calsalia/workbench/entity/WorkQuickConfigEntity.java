/*
 * Read-only quick-entry record of three strings; with no setters or constructor, fields stay null
 * unless filled by reflection.
 */
package com.calsalia.workbench.entity;

/**
 * 快捷入口：名称、图标与打开的schema
 */
public class WorkQuickConfigEntity {

    private String name;
    private String icon;
    private String schema;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSchema() {
        return schema;
    }
}

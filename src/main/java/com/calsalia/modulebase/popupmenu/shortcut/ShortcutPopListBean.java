package com.calsalia.modulebase.popupmenu.shortcut;

import java.io.Serializable;

/**
 * One shortcut menu entry, parsed from the server configuration JSON: name shown, icon url, and
 * the schema opened on click.
 */
public class ShortcutPopListBean implements Serializable {

    private String name;
    private String icon;
    private String schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSchema() {
        return schema;
    }
}

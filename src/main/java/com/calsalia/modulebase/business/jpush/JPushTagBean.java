/*
 * Serializable holder for one push tag, filled by Gson from the cached tag list.
 */
package com.calsalia.modulebase.business.jpush;

import java.io.Serializable;

public class JPushTagBean implements Serializable {
    private String jgTag;

    public String getJgTag() {
        return jgTag;
    }

    public void setJgTag(String jgTag) {
        this.jgTag = jgTag;
    }
}

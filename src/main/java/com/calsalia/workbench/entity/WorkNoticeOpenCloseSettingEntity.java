/*
 * Response of setNoticeSettings, wrapping a list of JPushTagBean entries, and getList hands back
 * the stored list itself rather than a copy.
 */
package com.calsalia.workbench.entity;

import com.calsalia.modulebase.business.jpush.JPushTagBean;

import java.util.List;

public class WorkNoticeOpenCloseSettingEntity {

    /**
     * list : [{"appKey":"string","appName":"string","appIcon":"string","items":[{"keyName":"string","value":"string"}]}]
     */

    private List<JPushTagBean> list;

    public List<JPushTagBean> getList() {
        return list;
    }

    public void setList(List<JPushTagBean> list) {
        this.list = list;
    }
}

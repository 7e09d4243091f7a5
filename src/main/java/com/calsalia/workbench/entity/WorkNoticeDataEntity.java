/*
 * One page of notices; no code here assigns list, so getList may return null.
 */
package com.calsalia.workbench.entity;

import java.util.List;

/**
 * 通知列表的一页
 */
public class WorkNoticeDataEntity {

    private List<WorkNoticeListEntity> list;

    public List<WorkNoticeListEntity> getList() {
        return list;
    }
}

/*
 * Keeps one list of quick entries for the whole process; the dialog reads it on each show. The
 * nested Holder class builds the single instance the first time instance() is called, and the
 * JVM's class initialization makes that thread-safe.
 */
package com.calsalia.workbench.mvp.ui.view;

import com.calsalia.workbench.entity.WorkQuickConfigEntity;

import java.util.ArrayList;
import java.util.List;

public class WorkQuickConfigDialogDataHolder {
    private static class Holder {
        private static final WorkQuickConfigDialogDataHolder INSTANCE = new WorkQuickConfigDialogDataHolder();
    }
    private final List<WorkQuickConfigEntity> mTabs = new ArrayList<>();
    public static WorkQuickConfigDialogDataHolder instance() {
        return WorkQuickConfigDialogDataHolder.Holder.INSTANCE;
    }

    private WorkQuickConfigDialogDataHolder() {
        // do nothing
    }

    public void setTabs(List<WorkQuickConfigEntity> tabs) {
        mTabs.clear();
        // The entries are copied into the holder's own list, so later changes to the caller's list
        // do not reach it; passing null makes addAll throw.
        mTabs.addAll(tabs);
    }

    public List<WorkQuickConfigEntity> getTabs() {
        // This returns the live list, not a copy.
        return mTabs;
    }
}

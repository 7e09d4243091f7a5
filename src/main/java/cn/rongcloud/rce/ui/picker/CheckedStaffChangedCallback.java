/*
 * Callback that receives the current list of checked staff ids.
 */
package cn.rongcloud.rce.ui.picker;

import java.util.List;

public interface CheckedStaffChangedCallback {
    public void updateCheckedStaffIds(List<String> checkStaffIds);
}

package io.rongcloud.moment.kit.listener;

import io.rongcloud.moment.lib.net.callback.MomentCallback;

import java.util.List;

/**
 * The app names the departments whose members see a new moment.
 */
public interface OnDeptSelectListener {
    void getDeptList(MomentCallback<List<String>> callback);
}

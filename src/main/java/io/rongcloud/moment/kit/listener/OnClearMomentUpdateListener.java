package io.rongcloud.moment.kit.listener;

/**
 * The new-moment notice has been seen and can be taken down.
 */
public interface OnClearMomentUpdateListener {
    void onClearMomentUpdate();
}

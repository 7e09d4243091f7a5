/*
 * Callback pair that reports the requested permissions that were granted and those that were
 * denied.
 */
package com.calsalia.ecloud.rongcloud.ui;

import android.support.annotation.NonNull;

public interface PermissionListener {

    void permissionGranted(@NonNull String[] permission);

    void permissionDenied(@NonNull String[] permission);
}

/*
 * Two-callback listener: implementers react to a success through onSuccess or to a failure through
 * onFail.
 */
package com.calsalia.modulebase.window.permission;

public interface PermissionListener {

    void onSuccess();

    void onFail();
}

/*
 * Base for full-window screens. The base context is swapped for the IM kit's configuration context
 * before anything else, and the title bar is removed in onCreate. Permission results are checked
 * before being passed on.
 */
package cn.rongcloud.rce.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.PermissionCheckUtil;

/**
 * Base of the screens that draw their whole window themselves (login, loading, lock screens): no
 * shared action bar frame, but the same configuration context and permission handling as
 * BaseActivity.
 */
public class BaseNoActionbarActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RceLog.i(getClass().getSimpleName(), "onCreate, savedInstanceState = " + savedInstanceState);
        // Window features must be requested before any content is set, and subclasses set theirs
        // after super.onCreate, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests with code 0xFF are passed on whatever the result. Other requests reach the
        // activity only when every requested permission is held; otherwise an alert lists the
        // refused ones.
        if (requestCode == 0xFF || PermissionCheckUtil.checkPermissions(this, permissions)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, PermissionCheckUtil.getNotGrantedPermissionMsg(this, permissions, grantResults));
        }
    }
}

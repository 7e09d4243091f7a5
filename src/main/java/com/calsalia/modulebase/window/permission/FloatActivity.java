/*
 * Callers ask through request, which reports success at once when no request is needed. Otherwise
 * the listener joins a static waiting list, and only the first waiter starts this activity. The
 * activity opens the system overlay settings for this package. When those settings return or
 * cannot be opened, it hands one outcome to every waiter and finishes.
 */
package com.calsalia.modulebase.window.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible activity that asks for the "draw over other apps" permission (Android 6.0+) and
 * reports the outcome to every listener waiting for it. Below 6.0 the permission is granted at
 * install time, so success is reported at once.
 */
public class FloatActivity extends Activity {

    private static final int REQUEST_OVERLAY = 756;
    private static final List<PermissionListener> LISTENERS = new ArrayList<>();

    public static synchronized void request(Context context, PermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            listener.onSuccess();
            return;
        }
        LISTENERS.add(listener);
        // Later callers only wait for the activity already started by the first.
        if (LISTENERS.size() == 1) {
            Intent intent = new Intent(context, FloatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWith(true);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (RuntimeException e) {
            // If the settings screen cannot be opened, every waiter gets onFail.
            finishWith(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            // The result code is not used; the permission is read again from the system after the
            // settings screen closes.
            finishWith(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
        }
    }

    private void finishWith(boolean granted) {
        List<PermissionListener> waiting;
        synchronized (FloatActivity.class) {
            // Copies and clears under the same lock that request uses, then calls the listeners
            // outside it, so a listener that calls request again starts a fresh round.
            waiting = new ArrayList<>(LISTENERS);
            LISTENERS.clear();
        }
        for (PermissionListener listener : waiting) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        finish();
    }
}

/*
 * Starts the X5 core initialization through QbSdk with the application context and passes both of
 * its callbacks on to an optional IPreInitCallback. The holder class creates the single instance
 * on the first getInstance call.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/**
 * X5内核管理：starts loading the X5 web core in the background, so the first X5 page opens fast.
 */
public class X5BridgeManager {

    private static final class InstanceHolder {
        private static final X5BridgeManager INSTANCE = new X5BridgeManager();
    }

    private X5BridgeManager() {
    }

    public static X5BridgeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context, final IPreInitCallback callback) {
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                // callback may be null; the SDK callback is still registered, so initialization
                // runs either way.
                if (callback != null) {
                    callback.onCoreInitFinished();
                }
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                if (callback != null) {
                    callback.onViewInitFinished(isX5Core);
                }
            }
        });
    }
}

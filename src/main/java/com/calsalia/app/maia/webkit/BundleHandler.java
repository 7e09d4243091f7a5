/*
 * Answers bridge messages routed to the bundle host by sending app or device facts back to a page
 * callback. The path picks the data: /app sends version name, version code and package name, and
 * /device sends model, OS version, OS name and, when available, a device ID. Each reply goes
 * through BridgeUtil.requestJsMethod to the JS function named by the callback query parameter. The
 * activity and WebView are held weakly, so a message that arrives after either is gone gets no
 * reply.
 */
package com.calsalia.app.maia.webkit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.calsalia.app.maia.base.util.PhoneUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BundleHandler implements IBridgehandler {
    private static final String APP = "/app";
    private static final String DEVICE = "/device";
    public static final String HANDLER_NAME = "bundle";

    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<WebView> webViewWeakReference;

    public BundleHandler(FragmentActivity activity, WebView webView) {
        activityWeakReference = new WeakReference<>(activity);
        webViewWeakReference = new WeakReference<>(webView);
    }

    @Override
    public void handler(final Message message) {

        // Nothing is sent unless both referents are still alive and a message was given.
        if (activityWeakReference.get() != null && webViewWeakReference.get() != null && message != null) {
            final FragmentActivity activity = activityWeakReference.get();
            // Paths other than /app and /device fall through with no reply.
            switch (message.getPath()) {
                case APP:
                    PackageManager packageManager = activity.getPackageManager();
                    Map<String, Object> params = new HashMap<String, Object>();
                    // If the package info cannot be read, the reply still carries the identifier
                    // but no version fields.
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                        params.put("appVersion", packageInfo.versionName);
                        params.put("build", packageInfo.versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.e(e);
                    }
                    params.put("identifier", activity.getPackageName());

                    // With no query map there is no callback name, so the values are gathered but
                    // never sent.
                    if (message.getQueryMap() != null) {
                        BridgeUtil.requestJsMethod(webViewWeakReference.get(), message.getQueryMap().get("callback"), params);
                    }
                    break;
                case DEVICE:
                    final Map<String, Object> paramsDevice = new HashMap<String, Object>();
                    paramsDevice.put("model", Build.MODEL);
                    paramsDevice.put("osVersion", Build.VERSION.RELEASE);
                    paramsDevice.put("os", "android");

                    // The device ID arrives through a listener, so the reply can be sent after
                    // handler has returned; the map is final so the listener can add to it.
                    PhoneUtils.getDeviceId(activity, new PhoneUtils.DeviceIdListener() {
                        @Override
                        public void onSuccess(String deviceId) {
                            paramsDevice.put("deviceId", deviceId);
                            if (message.getQueryMap() != null) {
                                BridgeUtil.requestJsMethod(webViewWeakReference.get(), message.getQueryMap().get("callback"), paramsDevice);
                            }
                        }

                        @Override
                        public void onFails() {
                            // On failure the same map is sent without a deviceId key, so the page
                            // still gets its callback.
                            if (message.getQueryMap() != null) {
                                BridgeUtil.requestJsMethod(webViewWeakReference.get(), message.getQueryMap().get("callback"), paramsDevice);
                            }
                        }
                    });

                    break;
            }
        }
    }

}

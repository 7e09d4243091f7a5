/*
 * Answers bridge messages sent to host "bundle" with information about the app or the device. Path
 * /app returns the version name, version code and package name. Path /device returns the model, OS
 * version, OS name and a device ID. The device ID is obtained asynchronously through PhoneUtils.
 * Each reply is a map sent by BridgeUtil.requestJsMethod to the JavaScript function named in the
 * message's "callback" query parameter. The activity and web view are held weakly, and the handler
 * does nothing once either has been collected.
 */
package com.calsalia.app.maia.webkit.x5bridge;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.calsalia.app.maia.base.util.PhoneUtils;
import com.calsalia.app.maia.webkit.BridgeUtil;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Logger;
import com.calsalia.app.maia.webkit.Message;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class X5BundleHandler implements IBridgehandler {
    /**
     * Key to pass to registerHandler. It must match the host of the page's bridge URL.
     */
    public static final String HANDLER_NAME = "bundle";    //host;
    private static final String APP = "/app";
    private static final String DEVICE = "/device";


    /**
     * Weak references, so this handler, stored in the web view's handler map, never keeps the
     * activity or the view from being collected.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    private WeakReference<WebView> webViewWeakReference;


    public X5BundleHandler(FragmentActivity activity, WebView webView) {
        activityWeakReference = new WeakReference<>(activity);
        webViewWeakReference = new WeakReference<>(webView);
    }


    @Override
    public void handler(final Message message) {
        // If either object has been collected, the request is dropped and the page gets no reply.
        if (activityWeakReference.get() == null || webViewWeakReference.get() == null)
            return;

        FragmentActivity activity = activityWeakReference.get();
        // Paths other than /app and /device fall through the switch with no reply.
        switch (message.getPath()) {
            case APP:
                PackageManager manager = activity.getPackageManager();
                Map<String, Object> params = new HashMap<>();
                try {
                    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
                    params.put("appVersion", info.versionName);
                    params.put("build", info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.e(e);
                }
                params.put("identifier", activity.getPackageName());
                // Without a query string nothing is sent back. A missing "callback" key passes a
                // null name to requestJsMethod.
                if (null != message.getQueryMap()) {
                    String callbackName = message.getQueryMap().get("callback");
                    BridgeUtil.requestJsMethod(webViewWeakReference.get(), callbackName, params);
                }
                break;

            case DEVICE:

                final Map<String, Object> paramsDevice = new HashMap<>();
                paramsDevice.put("model", Build.MODEL);
                paramsDevice.put("osVersion", Build.VERSION.RELEASE);
                paramsDevice.put("os", "android");
                // The reply is sent from the listener. The web view reference is read again at
                // that moment, and whatever get() returns then is passed on.
                PhoneUtils.getDeviceId(activity, new PhoneUtils.DeviceIdListener() {
                    @Override
                    public void onSuccess(String deviceID) {
                        paramsDevice.put("deviceId", deviceID);
                        if (null != message.getQueryMap()) {
                            String callbackName = message.getQueryMap().get("callback");
                            BridgeUtil.requestJsMethod(webViewWeakReference.get(), callbackName, paramsDevice);
                        }
                    }

                    @Override
                    public void onFails() {
                        if (null != message.getQueryMap()) {
                            String callbackName = message.getQueryMap().get("callback");
                            BridgeUtil.requestJsMethod(webViewWeakReference.get(), callbackName, paramsDevice);
                        }
                    }
                });

                break;
        }
    }
}

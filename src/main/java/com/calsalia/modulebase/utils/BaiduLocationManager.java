/*
 * Shares one LocationClient across callers and stops it only after its last listener leaves.
 * startLocation creates the client on first use from the application context, registers the
 * listener and starts the client. stopLocation unregisters the listener and stops the client once
 * the listener set is empty. Both methods are synchronized on the singleton.
 */
package com.calsalia.modulebase.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

import java.util.HashSet;
import java.util.Set;

/**
 * 百度定位：one location client for the app; each caller starts it with its listener and stops it
 * with the same listener once it has its answer.
 */
public class BaiduLocationManager {

    private static final BaiduLocationManager INSTANCE = new BaiduLocationManager();

    private LocationClient locationClient;

    /**
     * Tracks the active callers. Because it is a set, starting twice with the same listener needs
     * only one stop.
     */
    private final Set<BDAbstractLocationListener> listeners = new HashSet<>();

    private BaiduLocationManager() {
    }

    public static BaiduLocationManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startLocation(Context context, BDAbstractLocationListener listener) {
        if (locationClient == null) {
            locationClient = new LocationClient(context.getApplicationContext());
        }
        locationClient.registerLocationListener(listener);
        listeners.add(listener);
        locationClient.start();
    }

    public synchronized void stopLocation(BDAbstractLocationListener listener) {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                locationClient.stop();
            }
        }
    }
}

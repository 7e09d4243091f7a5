package com.calsalia.modulebase.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus (EventBus default instance). Registering twice is ignored, and so is
 * unregistering a subscriber that is not registered.
 */
public final class EventBusUtils {

    private EventBusUtils() {
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}

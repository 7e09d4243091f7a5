/* Stand-in for the event bus inside the IM SDK (not served by any registry): an old-style bus. A subscriber's
 * public one-argument methods onEvent (posting thread), onEventMainThread (main thread), onEventBackgroundThread
 * (a background thread) and onEventAsync (a thread of its own) get every posted event their argument type
 * accepts. A sticky event is also kept (the last one of its class) and handed to subscribers registered later. */
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static final String TAG = "EventBus";
    private static volatile EventBus defaultInstance;

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final ExecutorService async = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        List<Subscription> added = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.subscriber == subscriber) {
                    // Registering the same subscriber twice simply returns here, unlike greenrobot
                    // EventBus 2, which throws an EventBusException.
                    return;
                }
            }
            for (Method m : subscriber.getClass().getMethods()) {
                if (m.getName().startsWith("onEvent") && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && mode(m.getName()) != null) {
                    added.add(new Subscription(subscriber, m));
                }
            }
            // A subscriber with no matching onEvent method is accepted with nothing added, whereas
            // greenrobot EventBus 2 throws.
            subscriptions.addAll(added);
        }
        // Every newly registered subscriber gets the kept sticky events here; in greenrobot
        // EventBus 2 only registerSticky delivers them.
        for (Object sticky : stickyEvents.values()) {
            for (Subscription s : added) {
                if (s.method.getParameterTypes()[0].isInstance(sticky)) {
                    dispatch(s, sticky);
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event) {
        for (Subscription s : subscriptions) {
            if (s.method.getParameterTypes()[0].isInstance(event)) {
                dispatch(s, event);
            }
        }
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    private void dispatch(final Subscription s, final Object event) {
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (mode(s.method.getName())) {
            case "MainThread":
                if (onMain) {
                    s.invoke(event);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> s.invoke(event));
                }
                break;
            case "BackgroundThread":
                if (onMain) {
                    background.execute(() -> s.invoke(event));
                } else {
                    s.invoke(event);
                }
                break;
            case "Async":
                async.execute(() -> s.invoke(event));
                break;
            default:
                s.invoke(event);
        }
    }

    /** The thread mode a method name asks for ("" for onEvent), or null for other names. */
    private static String mode(String name) {
        String mode = name.substring("onEvent".length());
        return mode.isEmpty() || mode.equals("MainThread") || mode.equals("BackgroundThread") || mode.equals("Async") ? mode : null;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            method.setAccessible(true);
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "can't call " + method, e);
            } catch (InvocationTargetException e) {
                // The subscriber's exception is rethrown on the calling thread, whereas greenrobot
                // EventBus 2 by default logs it and posts a SubscriberExceptionEvent.
                throw new RuntimeException("subscriber " + method + " failed", e.getCause());
            }
        }
    }
}

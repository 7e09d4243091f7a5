/* Stand-in for DDComponent componentlib (not served by any registry): registers components by
 * class name (creating their IApplicationLike and calling onCreate) and keeps the services they
 * publish, by name. */
package com.luojilab.component.componentlib.router;

import android.util.Log;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;

import java.util.HashMap;
import java.util.Map;

public class Router {

    private static final String TAG = "Router";
    private static volatile Router instance;
    private static final Map<String, IApplicationLike> components = new HashMap<>();

    private final Map<String, Object> services = new HashMap<>();

    private Router() {
    }

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    public synchronized void addService(String serviceName, Object serviceImpl) {
        if (serviceName != null && serviceImpl != null) {
            services.put(serviceName, serviceImpl);
        }
    }

    public synchronized Object getService(String serviceName) {
        return serviceName == null ? null : services.get(serviceName);
    }

    public synchronized void removeService(String serviceName) {
        if (serviceName != null) {
            services.remove(serviceName);
        }
    }

    /** A class that cannot be created is logged and skipped. Registering twice does nothing. */
    public static void registerComponent(String classname) {
        synchronized (components) {
            if (classname == null || components.containsKey(classname)) {
                return;
            }
            try {
                IApplicationLike applicationLike = (IApplicationLike) Class.forName(classname).newInstance();
                applicationLike.onCreate();
                components.put(classname, applicationLike);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "cannot register component " + classname, e);
            }
        }
    }

    /**
     * A class name that was never registered does nothing here; in DDComponent's Router,
     * unregisterComponent instead creates a new instance of that class and calls its onStop(),
     * while this stub calls onStop() only on the instance that registerComponent created.
     */
    public static void unregisterComponent(String classname) {
        IApplicationLike applicationLike;
        synchronized (components) {
            applicationLike = components.remove(classname);
        }
        if (applicationLike != null) {
            applicationLike.onStop();
        }
    }
}

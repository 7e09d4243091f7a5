package com.calsalia.app.maia.base.common.provider;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 路由：wraps ARouter, which init must set up before any page or service is looked up.
 */
public class RouteProvider {

    private static final class InstanceHolder {
        private static final RouteProvider INSTANCE = new RouteProvider();
    }

    private RouteProvider() {
    }

    public static RouteProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * In debug builds ARouter logs and rescans the route tables on every start.
     */
    public void init(Application app, boolean isDebug) {
        if (isDebug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(app);
    }

    /**
     * Fills the @Autowired fields of an activity or fragment from its extras.
     */
    public void inject(Object thiz) {
        ARouter.getInstance().inject(thiz);
    }

    /**
     * The service registered for the interface, or null when none is.
     */
    public <T> T getService(Class<? extends T> service) {
        return ARouter.getInstance().navigation(service);
    }
}

/*
 * Registers the app center's service implementation with the shared Router when the component
 * starts, and removes it when it stops. Both calls key the entry by ComponentAppCenterService's
 * simple class name, so callers look it up under that same string.
 */
package com.calsalia.appcenter.applike;

import com.calsalia.appcenter.serviceimpl.ComponentAppCenterServiceImpl;
import com.calsalia.modulebase.module.appcenter.ComponentAppCenterService;
import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;

/**
 * Initializer for applike.
 *
 */
public class AppCenterAppLike implements IApplicationLike {
    private Router router;

    public AppCenterAppLike() {
        router = Router.getInstance();
    }

    @Override
    public void onCreate() {
        //注册外部组件入口供外部包调用
        router.addService(ComponentAppCenterService.class.getSimpleName(), new ComponentAppCenterServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(ComponentAppCenterService.class.getSimpleName());
    }
}

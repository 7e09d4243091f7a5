/*
 * Registers the contact component's service with the shared Router when the component starts,
 * under the simple name of the ComponentContactService interface. onStop does nothing, so the
 * registration is never removed here.
 */
package com.calsalia.contact.applike;

import com.calsalia.contact.serviceimpl.ComponentContactServiceImpl;
import com.calsalia.modulebase.module.contact.ComponentContactService;
import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;

/**
 * 组件与主工程交互类
 */
public class ContactAppLike implements IApplicationLike {
    //组件路由
    private Router router = Router.getInstance();

    /**
     * Each call builds a new ComponentContactServiceImpl for the registration.
     */
    @Override
    public void onCreate() {
        //ComponentContactService注册
        router.addService(ComponentContactService.class.getSimpleName(),
                new ComponentContactServiceImpl());
    }

    @Override
    public void onStop() {

    }


}

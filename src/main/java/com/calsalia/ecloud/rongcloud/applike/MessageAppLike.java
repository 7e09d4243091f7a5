/*
 * Registers the message service with the component framework: the constructor takes the Router
 * singleton, onCreate adds a ComponentMessageServiceImpl, and onStop does nothing.
 */
package com.calsalia.ecloud.rongcloud.applike;

import com.calsalia.ecloud.rongcloud.serviceimpl.ComponentMessageServiceImpl;
import com.calsalia.modulebase.module.message.ComponentMessageService;
import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;

public class MessageAppLike implements IApplicationLike {

    private Router router;

    public MessageAppLike() {
        router = Router.getInstance();
    }

    @Override
    public void onCreate() {
        // The service is keyed by the interface's simple name, the string ComponentMessageService.
        router.addService(ComponentMessageService.class.getSimpleName(), new ComponentMessageServiceImpl());
    }

    @Override
    public void onStop() {

    }
}

/*
 * Registers a new ComponentWorkBenchService implementation with the shared component Router when
 * this module is created, and removes it again on stop.
 */
package com.calsalia.workbench.applike;

import com.calsalia.modulebase.module.workbench.ComponentWorkBenchService;
import com.calsalia.workbench.serviceimpl.ComponentWorkBenchServiceImpl;
import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;

public class WorkbenchAppLike implements IApplicationLike {

    private Router router = Router.getInstance();

    @Override
    public void onCreate() {
        // Add and remove must use the same key, so both build it from the interface's simple name.
        router.addService(ComponentWorkBenchService.class.getSimpleName(), new ComponentWorkBenchServiceImpl());
    }

    @Override
    public void onStop() {
        router.removeService(ComponentWorkBenchService.class.getSimpleName());
    }
}

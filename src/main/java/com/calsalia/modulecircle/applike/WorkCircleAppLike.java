/*
 * Registers a ComponentWorkCircleServiceImpl with the component Router when the module is created,
 * and removes it when the module stops.
 */
package com.calsalia.modulecircle.applike;

import com.calsalia.modulebase.module.workcircle.ComponentWorkCircleService;
import com.calsalia.modulecircle.serviceimpl.ComponentWorkCircleServiceImpl;
import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;

public class WorkCircleAppLike implements IApplicationLike {
  private Router router = Router.getInstance();
  @Override
  public void onCreate() {
    router.addService(ComponentWorkCircleService.class.getSimpleName(),
      new ComponentWorkCircleServiceImpl());
  }

  @Override
  public void onStop() {
    // Uses the same simple-name key as onCreate. If the two keys differed, the service would stay
    // registered.
    router.removeService(ComponentWorkCircleService.class.getSimpleName());
  }
}

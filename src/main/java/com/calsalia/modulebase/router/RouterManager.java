/*
 * A lazily created singleton that hands out RouterBuilder instances for paths or Uris and looks up
 * ARouter services by class. openLog and openDebug forward to ARouter's global switches.
 */
package com.calsalia.modulebase.router;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.BaseApplication;

public class RouterManager {

    private RouterManager() {}

    private static class Holder{
        /**
         * The JVM initializes Holder only on the first getInstance call, and it does so once even
         * under concurrent first calls.
         */
        private static final RouterManager INSTANCE = new RouterManager();
    }

    public static RouterManager getInstance(){
        return Holder.INSTANCE;
    }

    public void openLog(){
        ARouter.openLog();
    }

    public void openDebug() {
        ARouter.openDebug();
    }

    private void init() {
        ARouter.openDebug();
        ARouter.init(BaseApplication.getInstance());
    }
    public RouterBuilder build(String path){
       return new RouterBuilder(path);
    }

    public RouterBuilder build(Uri url) {
        return new RouterBuilder(url);
    }

    public <T> T navigation(Class<? extends T> service) {

       return  ARouter.getInstance().navigation(service);
    }

    public void destroy(){
    }

}

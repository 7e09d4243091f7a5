/*
 * Application lifecycle hook that does all base SDK setup in onCreate and nothing in
 * attachBaseContext or onTerminate. onCreate sets up Maia, Umeng analytics with uncaught-exception
 * capture, iFlytek speech, a Baidu LocationClient, the router components, the Zhuge upload URLs,
 * JPush in debug mode and the database manager, in that order. The location client is kept in a
 * public static field for use elsewhere.
 */
package com.calsalia.modulebase.callbacks;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.iflytek.cloud.SpeechUtility;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.basiclib.base.delegate.AppLifecycle;
import com.calsalia.databaselib.DataBaseManager;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.luojilab.component.componentlib.router.Router;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhuge.analysis.stat.ZhugeSDK;

public class BaseAppLifecycleImpl implements AppLifecycle {

    /**
     * Null until onCreate has run; it is reassigned each time onCreate runs.
     */
    public static LocationClient mLocationClient;

    @Override
    public void attachBaseContext(@NonNull Context base) {

    }

    @Override
    public void onCreate(@NonNull Application application) {
        Maia.getInstance().init(application, false);
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(application, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
        SpeechUtility.createUtility(application, "appid=" + "YOUR_IFLYTEK_APP_ID");

        mLocationClient = new LocationClient(application);

        loadAllModuleService();
        // Reading zhuge_url runs APIConstantNet's static block if it has not run yet, so the URLs
        // passed here already carry the HostSetting rewrite.
        ZhugeSDK.getInstance().setUploadURL(APIConstantNet.zhuge_url, APIConstantNet.zhuge_bakUrl);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(application);
        DataBaseManager.getInstance().init(application);

    }

    @Override
    public void onTerminate(@NonNull Application application) {

    }

    /**
     * Components are named by fully qualified class-name strings, so renaming any of these classes
     * needs this list changed as well.
     */
    private void loadAllModuleService() {
        Router.registerComponent("com.calsalia.workbench.applike.WorkbenchAppLike");
        Router.registerComponent("com.calsalia.contact.applike.ContactAppLike");
        Router.registerComponent("com.calsalia.appcenter.applike.AppCenterAppLike");
        Router.registerComponent("com.calsalia.modulecircle.applike.WorkCircleAppLike");
        Router.registerComponent("com.calsalia.ecloud.rongcloud.applike.MessageAppLike");
    }
}

/*
 * Launches pages through ARouter by route path, optionally attaching a Bundle, finishing the
 * calling activity once the target is reached, and applying enter and exit animations. Every
 * public startActivityForPath overload fills in defaults and delegates to the private six-argument
 * version: a null activity, false for finishing, 0 for both animations and a null bundle.
 * startSingleActivityForPath opens a route as the root of a fresh task. startWebActivity chooses
 * between the in-app browser route and SchemeUtil.openCommonURI, based on the address prefix and
 * the isThroughUrl flag.
 */
package com.calsalia.modulebase.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

public class ARouterManageUtil {
    /**
     * @param activity          当前页面，finishOldActivity为true时跳转到达后会finish掉
     * @param routerURL         路由地址
     * @param finishOldActivity 是否结束之前的activity
     * @param inPutAnim         启动页面时得动画  （ATTENSION：只有传入的路由地址为activity时才生效）例如：R.anim.bottom_in
     * @param outPutAnim        被替换的页面需要添加的动画  (ATTENSION：只有传入的路由地址为activity时才生效)例如：R.anim.bottom_silent
     * @param bundle            传递的参数
     */
    private static void startActivityForPath(final Activity activity, String routerURL, boolean finishOldActivity, int inPutAnim, int outPutAnim, Bundle bundle) {
        // The callback is built on every call but is passed only when finishOldActivity is true,
        // and onArrival runs only after the target was reached, so a failed route leaves the
        // current page open.
        NavCallback navCallback = new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                if (activity != null) {
                    activity.finish();
                }
            }
        };
        Postcard postcard = ARouter.getInstance().build(routerURL);

        if (bundle != null) {
            postcard.with(bundle);
        }

        // Without an activity the no-argument navigation is used, so finishOldActivity and the
        // animations have no effect on that path.
        if (activity != null) {
            postcard.navigation(activity, finishOldActivity ? navCallback : null);
        } else {
            postcard.navigation();
        }

        //指定了进出动画
        if (inPutAnim != 0 && outPutAnim != 0 && activity != null) {
            activity.overridePendingTransition(inPutAnim, outPutAnim);
        }
    }


    /**
     * A null activity means nothing is finished and no animation is applied.
     */
    public static void startActivityForPath(String routerURL) {
        startActivityForPath(null, routerURL, false, 0, 0, null);
    }


    public static void startActivityForPath(String routerURL, Bundle bundle) {
        startActivityForPath(null, routerURL, false, 0, 0, bundle);
    }

    public static void startActivityForPath(Activity currentActivity, String routerURL, boolean finishOldActivity) {
        startActivityForPath(currentActivity, routerURL, finishOldActivity, 0, 0, null);
    }

    public static void startActivityForPath(Activity currentActivity, String routerURL, boolean finishOldActivity, Bundle bundle) {
        startActivityForPath(currentActivity, routerURL, finishOldActivity, 0, 0, bundle);
    }

    public static void startActivityForPath(Activity currentActivity, String routerURL, boolean finishOldActivity, int inPutAnim, int outPutAnim) {
        startActivityForPath(currentActivity, routerURL, finishOldActivity, inPutAnim, outPutAnim, null);
    }


    /**
     * 在新的任务栈中打开Activity，并清空原有任务栈
     *
     * @param routerURL 路由地址
     */
    public static void startSingleActivityForPath(String routerURL) {
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so
        // every activity in the existing task is removed and the route becomes the new root.
        Postcard postcard = ARouter.getInstance().build(routerURL);
        postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        postcard.navigation();
    }

    /**
     * web页面跳转
     *
     * @param context    上下文
     * @param isThroughUrl 是直接 http开头的url  还是走scheme
     * @param openUrl      要打开的地址
     */
    public static void startWebActivity(final Context context, boolean isThroughUrl, String openUrl) {
        if (openUrl.startsWith("lflx://web?url=")) {
            String url = openUrl.replace("lflx://web?url=", "");
            ARouter.getInstance().build(ARouterPath.ROUTER_BROWSER_ACTIVITY_URL).withString("url", url).navigation();
        } else if (openUrl.startsWith("lflx://browser?url=")) {
            String url = openUrl.replace("lflx://browser?url=", "");
            // The stripped address goes to SchemeUtil with isFromMessageService true, so an http
            // or https address still reaches the browser route and anything else goes through
            // scheme matching.
            SchemeUtil.openCommonURI(context, url, true);
        } else if (isThroughUrl) {
            SchemeUtil.openCommonURI(context, openUrl, true);
        } else {
            // This fallback is reached when openUrl has neither prefix and isThroughUrl is false;
            // the raw string is handed to the browser page unchanged.
            ARouter.getInstance().build(ARouterPath.ROUTER_BROWSER_ACTIVITY_URL).withString("url", openUrl).navigation();
        }


    }
}

/*
 * Supplies the home screen's tab fragments and a quick dialog by looking up component services
 * from the Router under their interface's simple name. Each fragment getter casts the service and
 * asks it for a fragment, falling back to a DefaultBlankFragment when the service is not
 * registered or returns null, so these getters never return null. The dialog getter has no
 * fallback and returns null instead.
 */
package com.calsalia.modulebase.module;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.calsalia.basiclib.base.fragment.DefaultBlankFragment;
import com.calsalia.modulebase.module.appcenter.ComponentAppCenterService;
import com.calsalia.modulebase.module.message.ComponentMessageService;
import com.calsalia.modulebase.module.workbench.ComponentWorkBenchService;
import com.calsalia.modulebase.module.workcircle.ComponentWorkCircleService;
import com.luojilab.component.componentlib.router.Router;

public class HomeFragmentUtil {

    /**
     *  工作圈
     * @return
     */
    public static Fragment getWorkCircleFragment() {
        Router router = Router.getInstance();
        Fragment fragment = null;
        // The service is fetched once to test it and again to use it; the key is only the simple
        // class name, so registration must use that exact string.
        if (router.getService(ComponentWorkCircleService.class.getSimpleName()) != null) {
            fragment = ((ComponentWorkCircleService) router.getService(ComponentWorkCircleService.class.getSimpleName())).getWorkCircleFragment();
        }

        if (fragment == null) {
           return DefaultBlankFragment.newInstance();
        }
        return fragment;
    }

    /**
     * 消息
     * @return
     */
    public static Fragment getMessageFragment() {

        Router router = Router.getInstance();
        Fragment fragment = null;
        if (router.getService(ComponentMessageService.class.getSimpleName()) != null) {
            fragment = ((ComponentMessageService) router.getService(ComponentMessageService.class.getSimpleName())).getMessageFragment();
        }

        if (fragment == null) {
            return DefaultBlankFragment.newInstance();
        }

        return fragment;
    }

    /**
     * 通讯录
     * @return
     */
    public static Fragment getContactFragment() {

        Router router = Router.getInstance();
        Fragment fragment = null;
        // The contacts tab comes from ComponentMessageService.getRContactFragment, not from
        // ComponentContactService.
        if (router.getService(ComponentMessageService.class.getSimpleName()) != null) {
            fragment = ((ComponentMessageService) router.getService(ComponentMessageService.class.getSimpleName())).getRContactFragment();
        }

        if (fragment == null) {
            return DefaultBlankFragment.newInstance();
        }

        return fragment;
    }

    /**
     * 应用
     * @return
     */
    public static Fragment getAppCenterFragment() {
        Router router = Router.getInstance();

        // This getter looks the service up once and reuses the reference, unlike the other
        // getters.
        ComponentAppCenterService service = (ComponentAppCenterService) router.getService(ComponentAppCenterService.class.getSimpleName());
        Fragment fragment = null;
        if (service != null) {
            fragment = service.getAppCenterFragment();
        }
        if (fragment == null) {
            return DefaultBlankFragment.newInstance();
        }

        return fragment;
    }
    /**
     *  工作台
     * @return
     */
    public static Fragment getWorkBenchFragment() {
        Router router = Router.getInstance();

        Fragment fragment = null;
        if (router.getService(ComponentWorkBenchService.class.getSimpleName()) != null) {
            fragment = ((ComponentWorkBenchService) router.getService(ComponentWorkBenchService.class.getSimpleName())).getWorkbenchFragment();
        }
        if (fragment == null) {
            return DefaultBlankFragment.newInstance();
        }

        return fragment;
    }

    public static Dialog getWorkBenchDialog(Context context) {
        Router router = Router.getInstance();
        // Callers must check for null here, since there is no blank fallback dialog.
        if (router.getService(ComponentWorkBenchService.class.getSimpleName()) != null) {
            return ((ComponentWorkBenchService) router.getService(ComponentWorkBenchService.class.getSimpleName())).getLightAppQuickDialog(context);
        }

        return null;
    }
}

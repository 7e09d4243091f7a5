/*
 * Base activity for schedule screens. Each onResume registers a connectivity broadcast receiver
 * and an EventBus subscription, and onPause removes both. Network-state events other than -1 call
 * the subclass's netWorkReconnection. Helpers turn the status-bar text dark on MIUI, on Meizu or
 * through the platform flag from Android M on. onResume is wrapped so that AppAspect's
 * after-advice gets a join point for each call.
 */
package com.calsalia.schedule;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.event.NetWorkStateEvent;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.schedule.broadcast.NetWorkStateReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract  class ScheduleBaseActivity<T extends BasePresenter> extends BaseMvpActivity<T> {

    /**
     * Built once in the static block and passed to AppAspect after every onResume.
     */
    private static JoinPoint.StaticPart onResumeJoinPoint;
    private static boolean isMiUi;

    static  {
        initJoinPoints();
        ScheduleBaseActivity.isMiUi=false;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
            String realValue = (String)getMethod.invoke(systemProperties, new Object[]{"ro.miui.ui.version.name"});
            // compareTo compares strings character by character: "V6" through "V9" pass, but "V10"
            // sorts before "V6". Any reflection failure leaves isMiUi false.
            ScheduleBaseActivity.isMiUi=(realValue.compareTo("V6") >= 0)&&(Build.VERSION.SDK_INT < Build.VERSION_CODES.N);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }



    private static void initJoinPoints() {
        Factory factory = new Factory("ScheduleBaseActivity.java", ScheduleBaseActivity.class);
        // The modifier string "4" is java.lang.reflect.Modifier's value for protected, matching
        // onResume's declaration.
        onResumeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume", "com.calsalia.schedule.ScheduleBaseActivity", "", "", "", "void"), 139);
    }


    /**
     * 把通知栏字体设置为暗色
     */
    @SuppressLint("PrivateApi")
    private void setMIUIStatusBarDarkMode() {
        // Does nothing unless isMiUi is set, and any reflection failure is silently ignored.
        if (isMiUi) {
            Class clazz = this.getWindow().getClass();

            try {
                int flag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                flag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                setExtraFlags.invoke(this.getWindow(), new Object[]{Integer.valueOf(flag), Integer.valueOf(flag)});
            } catch (Exception ignored) {
            }
        }

    }


    /**
     * 魅族把通知栏字体设置为暗色
     */
    private static boolean setMeiZuDarkMode(Window window, boolean darkMode) {

        // From Android N on, this returns false without touching the window.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return false;
        }

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field dark = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                dark.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is a static field, read with a null receiver; meizuFlags is
                // read from this window's attributes.
                int bit = dark.getInt(null);
                int value = meizuFlags.getInt(lp);

                if (darkMode) {
                    // Sets the dark-icon bit for dark mode and clears it otherwise, leaving other
                    // bits unchanged.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes take effect only once they are written back with
                // setAttributes.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }


    /**
     * 暗色模式： 0 不改变；1 小米 ；2 魅族 ；3 ： 原生系统 6.0 以后
     */
    @SuppressLint("InlinedApi")
    private int getStatusBarLightMode() {
        // The branch order picks MIUI first, then Meizu, then Android M. This method also has side
        // effects: the Meizu check already applies dark icons, and style 3 already sets the
        // light-status-bar flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isMiUi) {
                return 1;
            } else if (setMeiZuDarkMode(getWindow(), true)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                return 3;
            }
        }
        return 0;
    }


    /**
     * 条件满足的 情况下 把状态栏字体置为 深色 ；
     * 解决 状态栏 和 背景色相同化
     */
    @SuppressLint("InlinedApi")
    protected void setStatusBarDarkMode() {
        // getStatusBarLightMode has already applied styles 2 and 3, so those branches only apply
        // the same state again; only MIUI is applied here for the first time.
        int style = getStatusBarLightMode();
        if (style == 1) {
            setMIUIStatusBarDarkMode();
        } else if (style == 2) {
            setMeiZuDarkMode(getWindow(), true);
        } else if (style == 3) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }


    @Override
    protected void onResume() {
        // The finally block makes AppAspect's after-advice run even if super.onResume or a
        // registration throws.
        JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
        try {
            super.onResume();
            // Registered on every resume and matched by the unregister in onPause.
            monitorNetWorkState();
            EventBusUtils.register(this);
        } finally {
            AppAspect.aspectOf().onActivityOnResumeAfter(joinPoint);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registers in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        cancellationOfMonitor();
        EventBusUtils.unregister(this);
    }

    /**
     * 处理网络重连
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkReconnection(NetWorkStateEvent event) {
        //网络状态不是断开时重新链接
        if (event.getNetState() != -1) {
            // Any state other than -1 triggers a reconnect, so repeated connected events call
            // netWorkReconnection each time.
            netWorkReconnection();
        }
    }

    /**
     * 开启网络监控
     */
    protected void monitorNetWorkState() {
        NetWorkStateReceiver netWorkStateReceiver = NetWorkStateReceiver.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // cancellationOfMonitor must pass the same object that is registered here; both call
        // NetWorkStateReceiver.getInstance().
        registerReceiver(netWorkStateReceiver, filter);
    }

    /**
     * 取消网络监控
     */
    protected void cancellationOfMonitor() {
        unregisterReceiver(NetWorkStateReceiver.getInstance());
    }




    /**
     *  重连办法 子类实现
     */
    protected abstract void netWorkReconnection();
}

/*
 * Shows a floating button over any activity whose simple class name is JsBridgeActivity, and opens
 * a shortcut popup from it. Resumes push bridge activities onto a stack and pauses pop them, so
 * the top entry is the bridge activity in front. That top entry anchors the popup, the scanner
 * permission request, the group picker and any scheme link. The window, popup and stack are shared
 * by the callbacks, the click listeners and checkScanPermission. An empty stack is what decides
 * when the window is built, hidden and dropped.
 */
package com.calsalia.appcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.modulebase.window.FloatWindow;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;
import java.util.Stack;

public class AppCenterLifecycleImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * Popup currently shown from the floating window; null when none is open or after the window
     * is dropped.
     */
    private ShortcutPop mShortcutPop;
    /**
     * Bridge activities that have resumed and not yet paused; empty means no bridge activity is in
     * front.
     */
    private Stack<Activity> mBridgeActivityStack = new Stack<>();
    private static final String ACTIVITY_JSBRIDGEACTIVITY = "JsBridgeActivity";
    /**
     * Created on a resume that finds the stack empty, and reused while the stack is non-empty.
     */
    private FloatWindow mfloatwindow;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Matching is by simple name only, so any class with this name from any package takes
        // part.
        String activityName = activity.getClass().getSimpleName();
        if (ACTIVITY_JSBRIDGEACTIVITY.equals(activityName)) {
            // A new window and click listener are built each time a bridge activity resumes with
            // the stack empty; a non-empty stack keeps the existing window.
            if (mBridgeActivityStack.empty()) {
                mfloatwindow = new FloatWindow(activity);
                mfloatwindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the button closes an open popup; otherwise a fresh popup
                        // is built for the current top activity.
                        if (null != mShortcutPop && mShortcutPop.isShowing()) {
                            mShortcutPop.dismiss();
                            mShortcutPop = null;
                        } else {
                            mShortcutPop = createShortcutPop();
                            if (null != mShortcutPop)
                                mShortcutPop.showPopupWindow();
                        }
                    }
                });
            }
            // Pushed after the empty check so the first bridge activity is what triggers window
            // creation.
            mBridgeActivityStack.push(activity);
            if (!mfloatwindow.isShowing()) {
                mfloatwindow.show();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        if (ACTIVITY_JSBRIDGEACTIVITY.equals(activityName)) {
            // The guard keeps a pause without a matching resume from throwing EmptyStackException.
            if (!mBridgeActivityStack.empty()) {
                mBridgeActivityStack.pop();
            }
            // The window is only hidden, not dropped, so a later resume can show it again until a
            // destroy clears it.
            if (mBridgeActivityStack.empty()) {
                mfloatwindow.hide();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        if (ACTIVITY_JSBRIDGEACTIVITY.equals(activityName) && mBridgeActivityStack.empty()) {
            // No bridge activity is in front, so the window and popup are rebuilt on the next resume.
            if (null != mShortcutPop && mShortcutPop.isShowing()) {
                mShortcutPop.dismiss();
            }
            mShortcutPop = null;
            mfloatwindow = null;
        }
    }

    private ShortcutPop createShortcutPop() {
        // Returns null on an empty stack, so the click handler shows nothing instead of anchoring
        // to a missing activity.
        return mBridgeActivityStack.empty() ? null : ShortcutPopFactory.createTwoLevelPop(mBridgeActivityStack.peek(), new OnPopItemClickListener());
    }

    private class OnPopItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The popup is dismissed before acting, so each choice closes the menu whatever branch
            // runs.
            mShortcutPop.dismiss();
            ShortcutPopListBean bean = (ShortcutPopListBean) adapter.getItem(position);
            if (null != bean) {
                // Positions 1 and 3 ignore the bean's schema and run fixed actions; every other
                // position opens the bean's schema.
                if (1 == position) {
                    checkScanPermission();
                } else if (3 == position) {
                    // Starts the group picker from the front bridge activity with request code
                    // 1000.
                    BasePickActivity.startPickActivity(mBridgeActivityStack.peek(), CreateGroupActivity.class, null, null, 1000, 1);
                } else {
                    String schema = bean.getSchema();
                    if (!TextUtils.isEmpty(schema)){
                        // For example, "x?u={lxAccount}&k={appkey}" with account "abc" becomes
                        // "x?u=abc&k="; the account passes through repNull first, and an empty
                        // schema is passed on unchanged.
                        schema = schema
                                .replace("{lxAccount}", StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount()))
                               .replace("{appkey}", "");
                    }
                    SchemeUtil.openCommonURI(mBridgeActivityStack.peek(),schema,"","1",false);
                }
            }
        }
    }

    /**
     * Records the SCAN_C click, then asks for CAMERA through RxPermissions bound to the front
     * bridge activity, which must be a FragmentActivity for the cast to succeed. The scanner
     * starts only on success; both denial callbacks show the same toast.
     */
    public void checkScanPermission() {
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions((FragmentActivity) mBridgeActivityStack.peek()), Manifest.permission.CAMERA);
    }
}

/*
 * A drop-down menu with three actions: open a group-creation picker, start a scan after a
 * permission request, or mark all messages read. Each action closes the menu once it has run.
 * While the menu is shown it dims the owning activity's window to half alpha. Every way of closing
 * it, including an outside touch, goes through the dismiss listener, which restores full alpha.
 * showPopupWindow toggles between showing and dismissing.
 */
package com.calsalia.ecloud.rongcloud.widge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.picker.PickManager;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class MorePopWindow extends PopupWindow {

    /**
     * The permissions requested together before the scanner is started.
     */
    private final String[] needPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Kept so backgroundAlpha can reach the host window after the constructor has returned.
     */
    private final Activity activity;

    @SuppressLint("InflateParams")
    public MorePopWindow(final Activity context) {
        super();

        //设置view
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the popup supplies no parent view; the suppression
        // above covers the lint warning this raises.
        View view = inflater.inflate(R.layout.popupwindow_add, null);

        //设置宽高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        // With focus and outside touch enabled, a tap outside the menu dismisses it.
        this.setOutsideTouchable(true);
        this.update();
        // The background is transparent, so only the layout's own drawing shows.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置弹出窗体的View
        this.setContentView(view);


        //初始化控件
        TextView groupChatTv = view.findViewById(R.id.id_group_chat_tv);
        TextView allReadTv = view.findViewById(R.id.id_all_read_tv);
        TextView scanTv = view.findViewById(R.id.id_scan_tv);

        groupChatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with CreateGroupActivity as its target, passing the remaining
                // arguments as they stand.
                BasePickActivity.startPickActivity(context, CreateGroupActivity.class,
                        null, null, 1000, PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);

                MorePopWindow.this.dismiss();
            }
        });

        scanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickScan(context);
                MorePopWindow.this.dismiss();
            }
        });

        allReadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMOptionUtil.imMessageSetAllRead();
                MorePopWindow.this.dismiss();
            }
        });

        // Restores full alpha on every dismissal, undoing the dimming applied in showPopupWindow.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Records a click statistic, then requests the permissions through RxPermissions bound to the
     * activity. The scanner starts only in the success callback. The host must be a
     * FragmentActivity, or the cast throws ClassCastException.
     */
    private void onClickScan(final Activity activity) {
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            // Both a plain denial and a never-ask-again denial show the same toast text.
            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions((FragmentActivity) activity), needPermissions);
    }

    public void showPopupWindow(View view) {
        if (!this.isShowing()) {
            // Anchors the menu below the view, offset 10 pixels down, then dims the window. A
            // second call while the menu is visible dismisses it instead.
            this.showAsDropDown(view, 0, 10);
            backgroundAlpha(0.5f);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Alpha applies to the whole activity window: 0.5 dims it behind the menu and 1
            // restores it. setAttributes is needed for the change to take effect.
            lp.alpha = bgAlpha;
            activity.getWindow().setAttributes(lp);
        }
    }
}

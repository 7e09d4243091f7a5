package com.calsalia.ecloud.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 扫码结果无法识别时的提示. One instance serves one screen; the tip is shown once at a time.
 */
public class ScanErrorTip {

    private final String mTip;
    private final String mTitle;
    private final String mContent;
    private final Activity mActivity;
    private boolean mShowing;

    public ScanErrorTip(String tip, String title, String content, Activity activity) {
        mTip = tip;
        mTitle = title;
        mContent = content;
        mActivity = activity;
    }

    /**
     * Whether the tip may be shown now: not already up, and the screen still alive.
     */
    public boolean checkShowTip() {
        return !mShowing && mActivity != null && !mActivity.isFinishing();
    }

    public void showErrorTip() {
        mShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(TextUtils.isEmpty(mContent) ? mTip : mTip + "\n" + mContent)
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mShowing = false;
                    }
                });
        if (!TextUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }
        builder.show();
    }
}

/*
 * Builds and shows a version-update prompt from values collected by a nested Builder. The
 * constructor copies the builder's fields and inflates the layout at once, so every setting must
 * be made before build. In forced mode only the single update button is shown. Otherwise that
 * button is hidden and a row with refuse and update-now buttons appears, wired to the builder's
 * listeners. show, dismiss and cancel pass through to the wrapped AlertDialog; dismiss drops the
 * dialog, after which show and cancel do nothing.
 */
package com.calsalia.version;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.versionlib.R;

public class VersionDialog {


    private final Context mContext;


    private TextView mUpdateBtn;
    private TextView mVersionNumTv;
    private TextView mVersionInfoTv;

    private final String mVersionNum;
    private final String mVersionInfo;
    private final boolean mCancelable;
    private final boolean mForce;
    private final View.OnClickListener mUpdateBtnClickListener;
    private final View.OnClickListener mRefuseBtnClickListener;
    private final DialogInterface.OnDismissListener mOnDismissListener;

    private AlertDialog mDialog;

    private LinearLayout mUpdateLayout;
    private TextView mRefuseBtn;
    private TextView mUpdateNowBtn;

    /**
     * Collects the settings for a VersionDialog. Each setter returns the same builder for
     * chaining, and build creates the dialog from whatever was set, leaving unset listeners null.
     */
    public static class Builder {

        private String mVersionNum;
        private String mVersionTips;
        private boolean mCancelable;
        private boolean mForce;
        private Context mContext;
        private View.OnClickListener mUpdateBtnClickListener;
        private View.OnClickListener mRefuseBtnClickListener;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 龙信版本号
         */
        public Builder versionNum(String versionNum) {

            // A null or empty number throws instead of building a dialog without a version label.
            if (TextUtils.isEmpty(versionNum)) {
                throw new RuntimeException("versionNum is null.");
            }
            // The fixed prefix is added only when the value does not already contain it: "3.2"
            // becomes the prefix followed by "3.2", and a value that already has the prefix passes
            // through unchanged.
            if (!versionNum.contains("龙信V")) {
                mVersionNum = String.format("%s%s", "龙信V", versionNum);
            } else {
                mVersionNum = versionNum;
            }
            return this;
        }

        /**
         * 版本信息部分
         */
        public Builder versionInfo(String versionTips) {
            mVersionTips = versionTips;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * 是否强制更新
         */
        public Builder force(boolean isForce) {
            mForce = isForce;
            return this;
        }

        public Builder updateBtnClickListener(View.OnClickListener clickListener) {
            mUpdateBtnClickListener = clickListener;
            return this;
        }

        public Builder refuseBtnClickListener(View.OnClickListener clickListener) {
            mRefuseBtnClickListener = clickListener;
            return this;
        }

        public Builder onDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public VersionDialog build() {
            return new VersionDialog(this);
        }
    }

    /**
     * Values are copied out of the builder, so changing the builder later does not affect this
     * dialog.
     */
    public VersionDialog(Builder builder) {
        this.mContext = builder.mContext;
        this.mVersionNum = builder.mVersionNum;
        this.mVersionInfo = builder.mVersionTips;
        this.mCancelable = builder.mCancelable;
        this.mForce = builder.mForce;
        this.mUpdateBtnClickListener = builder.mUpdateBtnClickListener;
        this.mRefuseBtnClickListener = builder.mRefuseBtnClickListener;
        this.mOnDismissListener = builder.mOnDismissListener;
        initView();
    }

    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.version_layout, null);
        mUpdateBtn = (TextView) view.findViewById(R.id.tv_update_now);
        mVersionNumTv = (TextView) view.findViewById(R.id.tv_version_num);
        mVersionInfoTv = (TextView) view.findViewById(R.id.tv_version_info);
        // The single button is made visible first; in non-forced mode initUnForceView hides it
        // again.
        mUpdateBtn.setVisibility(View.VISIBLE);
        if (!mForce) {
            initUnForceView(view);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(mCancelable);
        builder.setOnDismissListener(mOnDismissListener);
        builder.setView(view);
        mDialog = builder.create();
        // This listener is set even when the button is hidden. In non-forced mode the update-now
        // button in the row gets the same listener.
        mUpdateBtn.setOnClickListener(mUpdateBtnClickListener);
        mVersionNumTv.setText(mVersionNum);
        mVersionInfoTv.setText(mVersionInfo);
        // A ColorDrawable made without arguments has colour 0, so the window background is fully
        // transparent and only the inflated layout shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    }

    private void initUnForceView(View view) {

        mUpdateBtn.setVisibility(View.GONE);
        mUpdateLayout = (LinearLayout) view.findViewById(R.id.layout_update);
        mRefuseBtn = (TextView) view.findViewById(R.id.tv_refuse_update);
        mUpdateNowBtn = (TextView) view.findViewById(R.id.tv_update_now_btn);
        mUpdateLayout.setVisibility(View.VISIBLE);

        mUpdateNowBtn.setOnClickListener(mUpdateBtnClickListener);
        mRefuseBtn.setOnClickListener(mRefuseBtnClickListener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(dismissListener);
        }
    }

    public void show() {
        // Prevents showing the dialog twice, and does nothing once dismiss has cleared mDialog.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // With the reference cleared, this object cannot show again, and setDismissListener,
            // show and cancel all become no-ops.
            mDialog = null;
        }
    }

    public void cancel() {
        // Only dialogs built as cancelable are cancelled here; for others the call is ignored.
        if (mCancelable && mDialog != null) {
            mDialog.cancel();
        }
    }

    /**
     * Replaces the listener of the single update button only. In non-forced mode the visible
     * update-now button keeps the builder's listener.
     */
    public void setOnUpdateBtnClickListener(View.OnClickListener click) {
        if (mUpdateBtn != null) {
            mUpdateBtn.setOnClickListener(click);
        }
    }

    public void setVersionName(String versionName) {
        if (mVersionNumTv != null) {
            mVersionNumTv.setText(versionName);
        }
    }

}

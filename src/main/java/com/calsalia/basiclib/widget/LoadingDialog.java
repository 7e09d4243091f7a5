/*
 * Wraps an Android Dialog that shows a message beside an LVCircularRing, all inflated from one
 * layout in the constructor. show() opens the dialog and then starts the ring; dismiss() stops the
 * ring and then closes the dialog. Both check isShowing(), so repeated calls do nothing.
 */
package com.calsalia.basiclib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.basic.R;

public class LoadingDialog {
    private final LVCircularRing mLoadingView;
    private final Dialog mLoadingDialog;


    /**
     * 得到自定义的progressDialog
     *
     * @param context 上下文
     * @param msg     提示文字
     */
    public LoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
        LinearLayout dialogView = (LinearLayout) v.findViewById(R.id.dialog_view);
        mLoadingView = (LVCircularRing) v.findViewById(R.id.lv_circularring);
        TextView mTextView = (TextView) v.findViewById(R.id.loading_text);
        // The text view is optional in the layout; when it is absent, msg is ignored.
        if (mTextView != null) {
            mTextView.setText(msg);
        }
        // 创建自定义样式dialog
        mLoadingDialog = new Dialog(context, R.style.loading_dialog);

        mLoadingDialog.setCancelable(true);
        // Only the dialog_view child becomes the content, not the inflated root v, and it is
        // stretched to fill the themed window.
        mLoadingDialog.setContentView(dialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );
    }

    public void show() {
        // When the ring view was not found, show() does nothing, so the dialog never opens.
        if (mLoadingView != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            mLoadingView.startAnim();
        }
    }

    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingView.stopAnim();
            mLoadingDialog.dismiss();
        }
    }
}

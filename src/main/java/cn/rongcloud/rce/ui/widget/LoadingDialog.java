package cn.rongcloud.rce.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 加载中: a spinner with an optional line of text over the screen, which back can't close.
 * Built with create(...).setDetailLabel(...).show().
 */
public class LoadingDialog {
    private final Context context;
    private final Dialog dialog;
    private final TextView detailView;

    private LoadingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.RceLoadingDialog);
        dialog.setContentView(R.layout.rce_dialog_loading);
        dialog.setCancelable(false);
        detailView = (TextView) dialog.findViewById(R.id.rce_loading_detail);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setDetailLabel(String label) {
        detailView.setText(label);
        detailView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Shows the dialog unless its activity is already going away.
     */
    public LoadingDialog show() {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

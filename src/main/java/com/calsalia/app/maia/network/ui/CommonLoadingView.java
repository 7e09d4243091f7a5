package com.calsalia.app.maia.network.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载框：a dialog showing the given view, or a spinning progress bar when none is given. Build it
 * with the Builder; a context is required.
 */
public class CommonLoadingView {

    private final Dialog mDialog;

    private CommonLoadingView(Builder builder) {
        mDialog = new Dialog(builder.context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = builder.view != null ? builder.view : new ProgressBar(builder.context);
        mDialog.setContentView(content);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.setCancelable(builder.cancelable);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {

        private Context context;
        private View view;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonLoadingView build() {
            if (context == null) {
                throw new IllegalArgumentException("context == null");
            }
            return new CommonLoadingView(this);
        }
    }
}

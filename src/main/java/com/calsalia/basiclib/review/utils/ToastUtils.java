package com.calsalia.basiclib.review.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.calsalia.basiclib.base.BaseApplication;

/**
 * Short toasts with the application context, callable from any thread (shown on the main
 * thread). A new toast replaces the one still showing; empty text shows nothing.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void showShort(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    public static void showShort(@StringRes int resId) {
        showShort(BaseApplication.getInstance().getText(resId));
    }

    private static void show(CharSequence text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}

/*
 * Builds centered toasts whose custom view holds an optional icon and a text. Every public factory
 * passes the application context from BaseApplication.getInstance() and LENGTH_SHORT to one
 * private builder. The string-resource overloads resolve the string first and then reach the same
 * builder. The success and error variants differ only in the icon drawable they pass. Callers must
 * still call show() on the returned toast.
 */
package com.calsalia.basiclib.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.basic.R;
import com.calsalia.basiclib.base.BaseApplication;

/**
 * 自定义Toast，定制显示位置
 */
public class LxToast extends Toast {

    private static final String TAG = "LxToast";

    /**
     * Private, so instances come only from the makeText factories below.
     */
    private LxToast(Context context) {
        super(context);
    }

    /**
     * Inflates toast_center and sets the icon only when resId is nonzero; with 0 the ImageView
     * stays as the layout defines it. It then sets the text and centers the toast with zero x and
     * y offsets. setView makes this a custom-view toast.
     */
    private static LxToast makeText(Context context, @DrawableRes int resId, CharSequence text,
                                    int duration) {
        LxToast result = new LxToast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.toast_center, null);
        ImageView iv_toast = (ImageView) v.findViewById(R.id.iv_toast);
        TextView tv_toast = (TextView) v.findViewById(R.id.tv_toast);
        if (resId != 0) {
            iv_toast.setImageResource(resId);
        }
        tv_toast.setText(text);
        result.setView(v);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(duration);
        return result;
    }

    /**
     * Resolves resString through the context's resources. An unknown id throws
     * Resources.NotFoundException.
     */
    private static LxToast makeText(Context context, @DrawableRes int resId, @StringRes int resString,
                                    int duration) {
        return makeText(context, resId, context.getResources().getString(resString), duration);
    }

    /**
     * Drawable id 0 means no icon is applied.
     */
    public static LxToast makeText(CharSequence text) {
        return makeText(BaseApplication.getInstance(), 0, text, Toast.LENGTH_SHORT);
    }

    public static LxToast makeText(@StringRes int resId) {
        return makeText(BaseApplication.getInstance(), 0, resId, Toast.LENGTH_SHORT);
    }


    public static LxToast makeText(@DrawableRes int resId, CharSequence text) {
        return makeText(BaseApplication.getInstance(), resId, text, Toast.LENGTH_SHORT);
    }

    public static LxToast makeText(@DrawableRes int resId, @StringRes int resString) {
        return makeText(BaseApplication.getInstance(), resId, resString, Toast.LENGTH_SHORT);
    }

    /**
     * 带成功图标展示的Toast
     */
    public static LxToast makeTextWithSuc(CharSequence text) {
        return makeText(BaseApplication.getInstance(), R.mipmap.lx_toast_success, text, Toast.LENGTH_SHORT);
    }

    /**
     * 带成功图标展示的Toast
     */
    public static LxToast makeTextWithSuc(@StringRes int resString) {
        return makeText(BaseApplication.getInstance(), R.mipmap.lx_toast_success, resString, Toast.LENGTH_SHORT);
    }

    /**
     * 带错误图标展示的Toast
     */
    public static LxToast makeTextWithErr(CharSequence text) {
        return makeText(BaseApplication.getInstance(), R.mipmap.lx_toast_error, text, Toast.LENGTH_SHORT);
    }

    /**
     * 带错误图标展示的Toast
     */
    public static LxToast makeTextWithErr(@StringRes int resString) {
        return makeText(BaseApplication.getInstance(), R.mipmap.lx_toast_error, resString, Toast.LENGTH_SHORT);
    }



}

/*
 * Top-of-screen popup that shows one line of text, closes itself three seconds after being built
 * and closes when the user releases a touch above the inner layout. Every close path goes through
 * popDismiss, which skips dismiss once the owning activity is finishing or destroyed.
 */
package com.calsalia.modulebase.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalia.componentservice.R;

/**
 *
 * @description
 * 顶部弹窗，3 秒后自动关闭
 */
class PopWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private final View mRootView;
    private final Activity context;
    private final Handler mHandler;

    public PopWindow(Activity context, String info) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.popup_push_layout, null);
        TextView mTvPush = ((TextView) mRootView.findViewById(R.id.lx_workbench_info_push));
        mTvPush.setText(info);
        setContentView(mRootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The inner layout's top edge marks the boundary: an ACTION_UP at a y above it, in
                // root view coordinates, dismisses, and returning true consumes every touch on the
                // root.
                int height = mRootView.findViewById(R.id.ll_ppwd_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popDismiss();
                    }
                }
                return true;
            }
        });
        setOnDismissListener(this);
        // new Handler() binds to the constructing thread's Looper, so this must be built on a
        // thread that has one, normally the main thread.
        mHandler = new Handler();
        // The 3000 ms timer starts in the constructor, not in alertPopupwindow, so any delay
        // before showing shortens the visible time.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popDismiss();
            }
        }, 3000);
    }

    public void alertPopupwindow(View parent) {
        showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    @Override
    public void onDismiss() {
        popDismiss();
    }

    private void popDismiss() {
        // isDestroyed exists only from API 17, hence the version split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                dismiss();
            }
        } else {
            if (context != null && !context.isFinishing()) {
                dismiss();
            }
        }
    }
}

/*
 * Shows one floating image button through WindowManager, 150x150 and anchored bottom-right, and
 * removes it again. show picks the window type by SDK level and ROM. From N_MR1 on it always goes
 * through the FloatActivity permission request; MIUI at M or above does too; MIUI before M uses
 * TYPE_PHONE and Miui.req. Elsewhere it adds directly as TYPE_TOAST and falls back to the
 * permission path if that throws. A one-slot list records whether the view is attached and guards
 * both adding and removing.
 */
package com.calsalia.modulebase.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calsalia.componentservice.R;
import com.calsalia.modulebase.window.permission.FloatActivity;
import com.calsalia.modulebase.window.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class FloatWindow {

    /**
     * Pixel offsets measured from the bottom-right corner, because gravity is BOTTOM|RIGHT.
     */
    private final static int xOffset = 50;
    private final static int yOffset = 150;

    private Context context;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * Holds zero or one view; its size is the showing flag used by isShowing, addView and dismiss.
     */
    private List<ImageView> mFloatWidnowList;
    private ImageView mFloatView;
    private WindowLifeCircleManager mLifeCircleManager;

    private View.OnClickListener onClickListener;

    /**
     * userCreateWindow records whether the window was requested by show; show and dismiss change
     * it only while sysDestroyWindow is false.
     */
    boolean sysDestroyWindow;
    boolean userCreateWindow;

    public FloatWindow(Context context) {
        this.context = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatWidnowList = new ArrayList<>();
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // TYPE_TOAST is only the starting type; show and requestPermission overwrite it before any
        // add that needs another type.
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.windowAnimations = 0;
        mLayoutParams.width = 150;
        mLayoutParams.height = 150;
        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mLayoutParams.x = xOffset;
        mLayoutParams.y = yOffset;
    }

    public void show() {
        if (!sysDestroyWindow) {
            userCreateWindow = true;
        }

        // From N_MR1 the toast type is not used, so the permission route is always taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            requestPermission();
        } else if (Miui.rom()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermission();
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                Miui.req(context, new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        addView();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        } else {
            // If WindowManager rejects the toast window, hide is a no-op because the list is still
            // empty, and requestPermission then switches the type and retries after permission is
            // granted.
            try {
                addView();
            } catch (Exception e) {
                hide();
                LogUtil.e("TYPE_TOAST 失败");
                requestPermission();
            }
        }
    }

    public boolean isShowing() {
        return mFloatWidnowList.size() == 1;
    }

    /**
     * The type must be set before FloatActivity.request, because onSuccess calls addView with
     * these same params; O and above require TYPE_APPLICATION_OVERLAY.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        FloatActivity.request(context, new PermissionListener() {
            @Override
            public void onSuccess() {
                addView();
            }

            @Override
            public void onFail() {
            }
        });

    }

    /**
     * The view is built once; the click listener is attached only at creation, so
     * setOnClickListener must run before the first successful add.
     */
    private void addView() {
        if (mFloatView == null) {
            mFloatView = new ImageView(context);
            mFloatView.setImageResource(R.mipmap.float_window);
            if (onClickListener != null) {
                mFloatView.setOnClickListener(onClickListener);
            }
        }
        // Repeated show calls or permission callbacks cannot attach the view twice.
        if (mFloatWidnowList.size() < 1) {
            mWindowManager.addView(mFloatView, mLayoutParams);
            mFloatWidnowList.add(mFloatView);
        }

    }

    public void hide() {
        dismiss();
    }


    /**
     * Returns early when nothing was ever created or the view is not attached.
     */
    public void dismiss() {
        if (mWindowManager == null || mFloatView == null) {
            return;
        }

        if (mFloatWidnowList.size() != 1) {
            return;
        }
        mWindowManager.removeView(mFloatView);
        mFloatWidnowList.remove(0);
        if (!sysDestroyWindow) {
            userCreateWindow = false;
        }
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

/* Stand-in for BasePopup 2.x (not served by any registry): a popup on android.widget.PopupWindow.
 * The subclass builds its content in onCreateContentView() (called from the constructor, so its
 * views can be looked up right after super()), the popup shows under an anchor, at a point or in
 * the middle of the window, runs the show/dismiss animations on the content and closes on an
 * outside touch. No dimmed background is drawn. */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {

    private final Context mContext;
    private final View mContentView;
    private final PopupWindow mPopupWindow;
    private int mPopupGravity;
    private int mOffsetX;
    private int mOffsetY;
    private Animation mShowAnimation;
    private Animation mDismissAnimation;
    private boolean mDismissing;
    private OnBeforeShowCallback mOnBeforeShowCallback;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(mContentView, width, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        mShowAnimation = onCreateShowAnimation();
        mDismissAnimation = onCreateDismissAnimation();
    }

    public abstract View onCreateContentView();

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Inflates a layout, keeping the size its root asks for. */
    public View createPopupById(@LayoutRes int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public BasePopupWindow setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setOffsetX(int offsetX) {
        mOffsetX = offsetX;
        return this;
    }

    public BasePopupWindow setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    public BasePopupWindow setShowAnimation(Animation showAnimation) {
        mShowAnimation = showAnimation;
        return this;
    }

    public BasePopupWindow setDismissAnimation(Animation dismissAnimation) {
        mDismissAnimation = dismissAnimation;
        return this;
    }

    /** Aligns the dimmed background with the anchor in the library; this stand-in draws no background. */
    public BasePopupWindow setAlignBackground(boolean alignBackground) {
        return this;
    }

    public BasePopupWindow setOnBeforeShowCallback(OnBeforeShowCallback callback) {
        mOnBeforeShowCallback = callback;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /** In the middle of the window (or at the popup gravity). */
    public void showPopupWindow() {
        if (beforeShow(null)) {
            mPopupWindow.showAtLocation(windowView(), mPopupGravity == Gravity.NO_GRAVITY ? Gravity.CENTER : mPopupGravity, mOffsetX, mOffsetY);
            afterShow();
        }
    }

    /** Below the anchor, moved by the offsets. */
    public void showPopupWindow(View anchorView) {
        if (beforeShow(anchorView)) {
            mPopupWindow.showAsDropDown(anchorView, mOffsetX, mOffsetY, mPopupGravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : mPopupGravity);
            afterShow();
        }
    }

    /** At the window point (x, y), moved by the offsets. */
    public void showPopupWindow(int x, int y) {
        if (beforeShow(null)) {
            mPopupWindow.showAtLocation(windowView(), mPopupGravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : mPopupGravity, x + mOffsetX, y + mOffsetY);
            afterShow();
        }
    }

    private boolean beforeShow(View anchorView) {
        return !isShowing() && (mOnBeforeShowCallback == null
                || mOnBeforeShowCallback.onBeforeShow(mContentView, anchorView, mShowAnimation != null));
    }

    private void afterShow() {
        if (mShowAnimation != null) {
            mContentView.startAnimation(mShowAnimation);
        }
    }

    private View windowView() {
        Context context = mContext;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("BasePopupWindow needs an Activity context to show without an anchor");
        }
        return ((Activity) context).getWindow().getDecorView();
    }

    /** Runs the dismiss animation, if any, then closes the popup. */
    public void dismiss() {
        if (!isShowing() || mDismissing) {
            return;
        }
        if (mDismissAnimation == null) {
            mPopupWindow.dismiss();
            return;
        }
        mDismissing = true;
        mDismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDismissing = false;
                        mPopupWindow.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentView.startAnimation(mDismissAnimation);
    }

    @Override
    public void onDismiss() {
        mDismissing = false;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public interface OnBeforeShowCallback {
        /** @return false to keep the popup hidden */
        boolean onBeforeShow(View popupRootView, View anchorView, boolean hasShowAnimation);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}

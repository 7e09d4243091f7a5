/*
 * Pull-to-refresh header for SmartRefreshLayout that shows a frame animation in an 80 by 100 dp
 * image centred in a layout at least 120 dp tall. The refresh layout drives it through the
 * RefreshHeader callbacks: onMoving starts the animation while the header is pulled, and onFinish
 * stops it and returns the delay before the header is retracted. The Translate spinner style makes
 * the header slide with the content, and horizontal drag is reported as unsupported. The other
 * state callbacks have empty bodies, so the animation is the header's only visible reaction.
 */
package com.calsalia.modulebase.widgets.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsalia.componentservice.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class PullDownLoadingView extends LinearLayout implements RefreshHeader {

    private AnimationDrawable mAnimationDrawable;
    private ImageView mImageView;

    private boolean animationStarted = false;

    public PullDownLoadingView(@NonNull Context context) {
        this(context, null, -1);
    }

    public PullDownLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PullDownLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // The cast needs the resource to be an animation-list drawable.
        mAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.pull_down_loading_animlist);
        mImageView = new ImageView(context);
        mImageView.setImageDrawable(mAnimationDrawable);
        // The image is added at a fixed size converted from dp, and the centre gravity set above
        // places it in the header.
        addView(mImageView, DensityUtil.dp2px(80), DensityUtil.dp2px(100));
        setMinimumHeight(DensityUtil.dp2px(120));
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header down together with the content instead of keeping it fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /*RefreshHeader============================================================================*/
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // This runs on every movement event; AnimationDrawable.start() does nothing while the
        // animation is already running, so repeated calls do not restart it.
        mAnimationDrawable.start();
    }

    private void loopPlayAnimate() {
        animationStarted = !animationStarted;
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    /**
     * Stops the frame animation when refreshing ends, whether it succeeded or not.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        mAnimationDrawable.stop();
        return 150;//延迟150毫秒之后再弹回
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

}

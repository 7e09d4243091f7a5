/* Stand-in for SmartRefreshLayout 1.x (not served by any registry): a layout around one content
 * view, with a header above it and a footer below it. A pull past the header height (when the
 * content under the finger cannot scroll further), or autoRefresh(), starts a refresh and calls the
 * listener; finishRefresh()/finishLoadMore() end it. No spring animations. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private boolean mInitialized;
    private int[] mPrimaryColors;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;
    private int mSpinner;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @NonNull
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(@NonNull DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(@NonNull DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        if (!mManualLoadMore) {
            mEnableLoadMore = listener != null;
        }
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        if (mFooter != null) {
            mFooter.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        // The refresh starts at once and the listener runs inside this call, with none of the
        // library's delay or animated opening of the header.
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == RefreshState.Refreshing) {
            int delay = mHeader != null ? mHeader.onFinish(this, true) : 0;
            finish(RefreshState.RefreshFinish, delay);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == RefreshState.Loading) {
            int delay = mFooter != null ? mFooter.onFinish(this, true) : 0;
            finish(RefreshState.LoadFinish, delay);
        }
        return this;
    }

    private void finish(final RefreshState finishState, int delay) {
        setState(finishState);
        Runnable reset = new Runnable() {
            @Override
            public void run() {
                if (mState == finishState) {
                    setState(RefreshState.None);
                }
            }
        };
        if (delay > 0) {
            postDelayed(reset, delay);
        } else {
            reset.run();
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mHeader != null) {
            int height = mHeader.getView().getMeasuredHeight();
            mHeader.onMoving(false, 1f, height, height, height * 2);
            mHeader.onStartAnimator(this, height, height * 2);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (mFooter != null) {
            int height = mFooter.getView().getMeasuredHeight();
            mFooter.onStartAnimator(this, height, height * 2);
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no creator set, this stub adds no header or footer at all, while the library falls
        // back to a built-in default header and footer; header or footer views declared as XML
        // children are not picked up here either and are laid out as content.
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addEdgeView(mHeader);
        }
        if (mFooter == null && sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            addEdgeView(mFooter);
        }
    }

    private void addEdgeView(RefreshInternal edge) {
        View view = edge.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(view, lp);
        if (mPrimaryColors != null) {
            edge.setPrimaryColors(mPrimaryColors);
        }
    }

    private boolean isEdgeView(View child) {
        return (mHeader != null && child == mHeader.getView()) || (mFooter != null && child == mFooter.getView());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isEdgeView(child)) {
                int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(w, 0), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** Header and footer sit just outside the content; the content moves by the current offset. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int headerHeight = mHeader != null ? mHeader.getView().getMeasuredHeight() : 0;
        int footerHeight = mFooter != null ? mFooter.getView().getMeasuredHeight() : 0;
        if (!mInitialized && (mHeader != null || mFooter != null)) {
            mInitialized = true;
            if (mHeader != null) {
                // The drag limit passed here and in the later callbacks is always twice the view's
                // height, while the library computes it from a max drag rate that can be set.
                mHeader.onInitialized(mKernel, headerHeight, headerHeight * 2);
            }
            if (mFooter != null) {
                mFooter.onInitialized(mKernel, footerHeight, footerHeight * 2);
            }
        }
        int offset = mSpinner;
        if (!mDragging) {
            // Header and footer always move with the content, whatever getSpinnerStyle returns,
            // while the library places them according to their spinner style.
            offset = mState == RefreshState.Refreshing ? headerHeight
                    : mState == RefreshState.Loading ? -footerHeight : 0;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (mHeader != null && child == mHeader.getView()) {
                child.layout(left, top + offset - h, left + w, top + offset);
            } else if (mFooter != null && child == mFooter.getView()) {
                child.layout(left, bottom + offset, left + w, bottom + offset + h);
            } else {
                child.layout(left, top + offset, left + w, top + offset + h);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && mState == RefreshState.None && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && !canContentScroll(-1)) {
                        mDragging = true;
                        setState(RefreshState.PullDownToRefresh);
                    } else if (dy < 0 && mEnableLoadMore && !canContentScroll(1)) {
                        mDragging = true;
                        setState(RefreshState.PullUpToLoad);
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return onInterceptTouchEvent(ev);
                }
                boolean down = mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh;
                // The content follows half the finger distance, linearly and with no cap, while
                // the library damps the pull further once it passes the header height.
                float dy = (ev.getY() - mDownY) / 2;
                mSpinner = (int) (down ? Math.max(dy, 0) : Math.min(dy, 0));
                int threshold = threshold(down ? mHeader : mFooter);
                boolean release = Math.abs(mSpinner) >= threshold;
                if (down) {
                    setState(release ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    if (mHeader != null) {
                        mHeader.onMoving(true, mSpinner / (float) threshold, mSpinner, threshold, threshold * 2);
                    }
                } else {
                    setState(release ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    if (mFooter != null) {
                        mFooter.onMoving(true, -mSpinner / (float) threshold, -mSpinner, threshold, threshold * 2);
                    }
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mSpinner = 0;
                    if (mState == RefreshState.ReleaseToRefresh) {
                        if (mHeader != null) {
                            mHeader.onReleased(this, threshold(mHeader), threshold(mHeader) * 2);
                        }
                        startRefresh();
                    } else if (mState == RefreshState.ReleaseToLoad) {
                        if (mFooter != null) {
                            mFooter.onReleased(this, threshold(mFooter), threshold(mFooter) * 2);
                        }
                        startLoadMore();
                    } else {
                        setState(RefreshState.None);
                    }
                    requestLayout();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    private int threshold(RefreshInternal edge) {
        int height = edge != null ? edge.getView().getMeasuredHeight() : 0;
        return height > 0 ? height : DensityUtil.dp2px(60);
    }

    private boolean canContentScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isEdgeView(child) && canScroll(child, mDownX - child.getLeft(), mDownY - child.getTop(), direction)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view at (x, y), or a view inside it under that point, can scroll vertically. */
    private static boolean canScroll(View view, float x, float y, int direction) {
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (canScroll(child, x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop(), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * A LinearLayout that animates its scroll offset with a Scroller. smoothScrollTo starts a 500 ms
 * scroll from the Scroller's last target. computeScroll, called by the framework on each redraw,
 * applies the current offset and asks for another frame until the animation ends.
 */
package com.calsalia.ecloud.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 使LinearLayout可以实现平滑滚动的类
 */
@SuppressLint("NewApi")
public class LinearLayoutScroller extends LinearLayout {

	private final Scroller mScroller;

	public LinearLayoutScroller(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	public LinearLayoutScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public LinearLayoutScroller(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	/**
	 * 
	 * @param destX
	 *            滑动到目的地，X轴的距离
	 * @param destY
	 *            滑动到目的地，Y轴的距离
	 */
	public void smoothScrollTo(int destX, int destY) {
		// The distance is taken from where the previous animation ends, not from the current
		// scroll. For example, a target of 300 after a scroll ending at 100 starts a move of 200,
		// and a scroll still running jumps to its end.
		smoothScrollBy(destX - mScroller.getFinalX(), destY
				- mScroller.getFinalY());
	}

	/**
	 * @param dx
	 *            横向滑动的距离
	 * @param dy
	 *            纵向滑动的距离
	 */
	private void smoothScrollBy(int dx, int dy) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx,
				dy, 500);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

}

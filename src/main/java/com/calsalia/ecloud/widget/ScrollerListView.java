/*
 * Takes over a touch gesture from its child rows once the finger moves horizontally past the
 * system touch slop. It records x on DOWN and switches to the scrolling state when a MOVE goes
 * farther than the slop. From then until UP or CANCEL, every MOVE is intercepted.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 拦截水平滑动的ListView
 */
public class ScrollerListView extends ListView {
	private float mLastMotionX;
	private int mTouchSlop;
	private final int TOUCH_STATE_REST = 0;
	private final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Holds TOUCH_STATE_REST or TOUCH_STATE_SCROLLING; a new gesture always starts at rest on
	 * ACTION_DOWN.
	 */
	private int mTouchState;
	
	private float xDistance, yDistance, xLast, yLast;  
	
	public ScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ScrollerListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs){
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();  
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once scrolling, later MOVE events are intercepted without checking the distance again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, truncated to int; with a slop of 16, a 20 px
			// sideways move starts interception.
			if ((int) Math.abs(mLastMotionX - x) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}
	
}

package com.calsalia.modulebase.callbacks;

import android.view.View;

import com.calsalia.basiclib.utils.LogUtil;

/**
 * Wraps a click listener and ignores clicks that come within intervalMillis milliseconds of the last
 * accepted one. The default window is 3000.
 */
public class OnClickListenerProxy implements View.OnClickListener {
    private final View.OnClickListener origin;
    private long lastClick = 0;
    private long intervalMillis = 3000;
    private IAgain mIAgain;

    public OnClickListenerProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    public OnClickListenerProxy(View.OnClickListener origin, long intervalMillis) {
        this.origin = origin;
        this.intervalMillis = intervalMillis;
    }

    public OnClickListenerProxy(View.OnClickListener origin, long intervalMillis, IAgain againListener) {
        this.origin = origin;
        this.intervalMillis = intervalMillis;
        this.mIAgain = againListener;
    }

    public OnClickListenerProxy(View.OnClickListener origin, IAgain againListener) {
        this.origin = origin;
        this.mIAgain = againListener;
    }

    private boolean checkNull(Object o) {
        return o == null;
    }

    @Override
    public void onClick(View v) {
        // A null origin only logs, and the throttle state does not change.
        if (checkNull(origin)) {
            LogUtil.d("代理的 onClickListener 为空.");
            return;
        }
        // The window counts from the end of the last accepted click because lastClick is set after
        // origin runs. With intervalMillis 3000, a click 2 s later goes to mIAgain.
        if (System.currentTimeMillis() - lastClick >= intervalMillis) {
            this.origin.onClick(v);
            lastClick = System.currentTimeMillis();
        } else {
            //重复点击
            if (null != mIAgain) {
                mIAgain.onAgain(v);
            }
        }
    }

    interface IAgain {
        void onAgain(View v);
    }
}

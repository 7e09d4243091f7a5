package com.calsalia.ecloud.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * 验证码倒计时: a click on the view is passed on to the listener and starts the countdown; the
 * view is disabled and shows the seconds left until the time is up, then gets its text back.
 */
public class CountDownUtil {

    private final TextView mView;
    private long mCountDownMillis = 60000;
    private CountDownTimer mTimer;

    public CountDownUtil(TextView view) {
        mView = view;
    }

    public CountDownUtil setCountDownMillis(long millis) {
        mCountDownMillis = millis;
        return this;
    }

    public CountDownUtil setOnClickListener(final View.OnClickListener listener) {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                start();
            }
        });
        return this;
    }

    private void start() {
        final CharSequence text = mView.getText();
        mView.setEnabled(false);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(mCountDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mView.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                mView.setEnabled(true);
                mView.setText(text);
            }
        }.start();
    }
}

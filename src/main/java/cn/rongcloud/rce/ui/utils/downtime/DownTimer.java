package cn.rongcloud.rce.ui.utils.downtime;

import android.os.CountDownTimer;

/**
 * 倒计时: ticks once a second until the time is up, on the thread that started it.
 */
public class DownTimer {
    private static final long TICK_INTERVAL = 1000L;

    private DownTimerListener listener;
    private CountDownTimer timer;

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts counting down millis; a count already running is dropped first.
     */
    public void startDown(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }
}

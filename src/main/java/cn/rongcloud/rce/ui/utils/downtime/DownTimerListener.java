/*
 * Hears a countdown: each tick with the milliseconds left, then its end.
 */
package cn.rongcloud.rce.ui.utils.downtime;

public interface DownTimerListener {
    /**
     * @param untilFinished 距结束剩余的毫秒数
     */
    void onTick(long untilFinished);

    void onFinish();
}

/*
 * Shows toasts through overloads that resolve resource IDs, format arguments with String.format
 * and default to LENGTH_SHORT, most of them ending in a single method that uses the application
 * context. Two further helpers place a toast at given screen coordinates, or keep one visible for
 * a chosen time by showing it again on a timer until a second timer cancels everything.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 消息提示
 */

public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, int textResId) {
        show(context, context.getResources().getText(textResId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int textResId, int duration) {
        show(context, context.getResources().getText(textResId), duration);
    }


    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        // Uses the application context, so the toast keeps no reference to an Activity passed in.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    /**
     * A call such as show(ctx, id, 5) binds to the overload with an int duration rather than this
     * one, because Java prefers non-varargs methods.
     */
    public static void show(Context context, int textResId, Object... args) {
        String text = String.format(context.getResources().getString(textResId), args);
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String format, Object... args) {
        String text = String.format(format, args);
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int textResId, int duration, Object... args) {
        String text = String.format(context.getResources().getString(textResId), args);
        show(context, text, duration);
    }

    public static void show(Context context, String format, int duration, Object... args) {
        String text = String.format(format, args);
        show(context, text, duration);
    }

    /**
     * 在指定位置显示Toast
     */
    public static void showAtLocation(Context context, String text, int duration, int x, int y) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner.
        toast.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
        toast.show();
    }

    /**
     * 显示指定的时间
     *
     * @param context
     * @param msg
     * @param time
     */
    public static void showWithTime(Context context, String msg, int time) {
        // Unlike show, this uses the given context directly rather than the application context.
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        showWithTime(toast, time);
    }

    public static void showWithTime(Context context, int msgId, int time) {
        final Toast toast = Toast.makeText(context, context.getString(msgId), Toast.LENGTH_LONG);
        showWithTime(toast, time);
    }

    /**
     * The first timer shows the toast at once and then every 3000 ms, which is shorter than
     * LENGTH_LONG's roughly 3.5 s, so each new show comes before the toast fades. The second timer
     * fires once after time ms and cancels the toast and both timers; for example, with time 7000
     * the toast is shown at 0, 3000 and 6000 ms and cancelled at 7000.
     */
    private static void showWithTime(final Toast toast, int time) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);

        final Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                tExit.cancel();
            }
        }, time);
    }
}

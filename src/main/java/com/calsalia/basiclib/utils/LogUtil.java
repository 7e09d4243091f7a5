/*
 * Wraps android.util.Log with one compile-time switch and a shared message prefix. The
 * one-argument d, w, e and v pass their message to the two-argument form under the shared TAG.
 * Each two-argument form puts the calling thread's name and id in front of the message and hands
 * it to the matching Log method, while S writes to standard output instead. Every method does its
 * work only when debug is true, so with the value shown all calls return without output.
 */
package com.calsalia.basiclib.utils;

import android.util.Log;

/**
 * debug工具类
 * 1 开关 debug
 * 2 格式
 */

public final class LogUtil {

    /**
     * Tag used by the one-argument overloads; callers who need to filter their own messages use
     * the two-argument forms.
     */
    private static final String TAG = "LogUtil";

    /**
     * Checked first by every output method; as a static final false constant it turns each call
     * into a no-op, and setting it to true turns all logging on at once.
     */
    private static final boolean debug = false;

    /**
     * 日志输出标准格式
     *
     * @param msg 日志信息
     */
    public static void d(final String msg) {
        d(TAG, msg);
    }

    /**
     * 日志输出标准格式
     *
     * @param msg 日志信息
     */
    public static void w(final String msg) {
        w(TAG, msg);
    }

    /**
     * 日志输出的标准格式
     *
     * @param msg 日志信息
     */
    public static void e(final String msg) {
        e(TAG, msg);
    }

    /**
     * 日志输出的标准格式
     *
     * @param msg 日志信息
     */
    public static void v(final String msg) {
        v(TAG, msg);
    }

    /**
     * 日志打印
     *
     * @param tag 标签
     * @param msg 日志信息
     */
    public static void S(final String tag, final String msg) {
        // Unlike the other methods this adds no thread prefix and joins tag and message with a
        // full-width colon, so tag A and msg b print as A：b.
        if (debug) {
            System.out.println(tag + "：" + msg);
        }
    }

    /**
     * 日志打印
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void d(final String tag, final String msg) {
        if (debug) {
            String log = msg;
            final StringBuilder sb = new StringBuilder();
            // The prefix names the thread that made the call: on a thread named main with id 1,
            // msg hello becomes 【main-[1]】 -> hello; w, e, i and v build the same string.
            sb.append("【")
                    .append(Thread.currentThread().getName())
                    .append("-[")
                    .append(Thread.currentThread().getId())
                    .append("]】 -> ")
                    .append(log);
            log = sb.toString();
            Log.d(tag, log);
        }
    }

    /**
     * 日志打印
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void w(final String tag, final String msg) {
        if (debug) {
            String log = msg;
            final StringBuilder sb = new StringBuilder();
            sb.append("【")
                    .append(Thread.currentThread().getName())
                    .append("-[")
                    .append(Thread.currentThread().getId())
                    .append("]】 -> ")
                    .append(log);
            log = sb.toString();
            Log.w(tag, log);
        }
    }

    /**
     * 日志输出的标准格式
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void e(final String tag, final String msg) {
        if (debug) {
            String log = msg;
            final StringBuilder sb = new StringBuilder();
            sb.append("【")
                    .append(Thread.currentThread().getName())
                    .append("-[")
                    .append(Thread.currentThread().getId())
                    .append("]】 -> ")
                    .append(log);
            log = sb.toString();
            Log.e(tag, log);
        }
    }

    /**
     * 日志输出的标准格式
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    public static void i(final String tag, final String msg) {
        if (debug) {
            String log = msg;
            final StringBuilder sb = new StringBuilder();
            sb.append("【")
                    .append(Thread.currentThread().getName())
                    .append("-[")
                    .append(Thread.currentThread().getId())
                    .append("]】 -> ")
                    .append(log);
            log = sb.toString();
            Log.i(tag, log);
        }
    }

    /**
     * 日志输出的标准格式
     *
     * @param tag 日志标签
     * @param msg 日志信息
     */
    private static void v(final String tag, final String msg) {
        // Private, so verbose output is reachable only through v(msg), which always passes TAG.
        if (debug) {
            String log = msg;
            final StringBuilder sb = new StringBuilder();
            sb.append("【")
                    .append(Thread.currentThread().getName())
                    .append("-[")
                    .append(Thread.currentThread().getId())
                    .append("]】 -> ")
                    .append(log);
            log = sb.toString();
            Log.v(tag, log);
        }
    }
}

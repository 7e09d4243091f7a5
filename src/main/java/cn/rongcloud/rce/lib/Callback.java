/*
 * Callback for asynchronous calls: either a result value or an error code.
 */
package cn.rongcloud.rce.lib;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(RceErrorCode errorCode);
}

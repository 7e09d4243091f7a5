/* Stand-in for the moments client library (not served by any registry): the result callback of
 * its requests: the result, or the failure's message. */
package io.rongcloud.moment.lib.net.callback;

public interface MomentCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): the answer of a history request; null on failure. */
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);
}

/*
 * Builds a Flowable transformer that ties a view's loading indicator to the life of a stream.
 */
package com.calsalia.basiclib.utils;

import android.support.annotation.NonNull;

import com.calsalia.basiclib.base.mvp.IView;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.functions.Action;

import java.lang.ref.SoftReference;

import org.reactivestreams.Publisher;

public class RxUtils {


    /**
     * Loading is shown as soon as the transformer is built, not on subscribe; it is hidden on
     * completion, error or cancellation.
     */
    public static <T> FlowableTransformer<T, T> applyLoadingView(@NonNull IView view) {

        // A soft reference lets the view be reclaimed while the stream is still running; if it has
        // been, hideLoading is skipped.
        final SoftReference<IView> viewSoftReference = new SoftReference<>(view);
        if (view != null) {
            view.showLoading();
        }
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> observable) {
                // Each Flowable this transformer is applied to gets its own doFinally, while
                // showLoading ran only once, so reusing one transformer calls hideLoading once per
                // stream.
                return observable.doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        IView softView = viewSoftReference.get();
                        if (softView != null) {
                            softView.hideLoading();
                        }
                    }
                });
            }
        };
    }
}

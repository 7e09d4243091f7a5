/*
 * Builds the fragment's view and presenter once and feeds each lifecycle step into a
 * BehaviorSubject for RxLifecycle. The presenter is destroyed together with the fragment.
 * Subclasses supply the layout and the init hooks, and the base gives empty loading and error
 * views.
 */
package com.calsalia.basiclib.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.base.mvp.IView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Fragment base of the MVP screens. The view is inflated from getLayoutResource() into rootView
 * once; then the presenter is made (initPresenter) before initView and initData, which may use
 * it. A request bound with bindLifecycle ends at the event closing the one current when it
 * subscribes (CREATE_VIEW at DESTROY_VIEW, RESUME at PAUSE ...).
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment implements IView {

    protected View rootView;
    /** The activity the fragment is attached to, set in onAttach. */
    protected Activity activity;
    /**
     * Set by the subclass in initPresenter; it stays null if none is set, and onDestroy allows for
     * that.
     */
    protected P mPresenter;
    /**
     * A BehaviorSubject replays the latest event, so a request that subscribes after RESUME still
     * knows to end at PAUSE.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    protected abstract int getLayoutResource();

    public abstract void initPresenter();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; for any other context, activity stays null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so when the fragment returns from the back stack the
        // same view is reused and the init hooks run only once per instance. The old view is
        // detached from its previous parent so it can be returned again without a parent conflict.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false);
            initPresenter();
            initView();
            initData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Sent after initData, so requests started inside the init hooks subscribe while the last
        // event is CREATE and end at DESTROY.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // PAUSE, STOP and DESTROY_VIEW are sent before the super call, so bound requests end
        // before the fragment tears down.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
        // The presenter ends after super.onDestroy, clearing its disposables and releasing its
        // model and view.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
    }

    @Override
    public LifecycleTransformer bindLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }
}

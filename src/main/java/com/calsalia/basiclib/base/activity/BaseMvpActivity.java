/*
 * Base activity that runs a fixed setup sequence in onCreate and pushes each lifecycle step into a
 * BehaviorSubject, so RxLifecycle can end subscriptions. It registers the activity with
 * ActivityManager from creation until destruction. Subclasses supply the layout id and the
 * presenter, view and data setup hooks. onCreate, onResume and onDestroy also report to AppAspect
 * through join points built once per class.
 */
package com.calsalia.basiclib.base.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.calsalia.basic.R;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.basiclib.widget.LoadingDialog;
import com.calsalia.ecloud.aspect.AppAspect;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * des: Activity基类
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends AppCompatActivity
        implements LifecycleProvider<ActivityEvent>, IView {
    protected Context mContext;
    protected P mPresenter;
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    protected LoadingDialog loadingDialog;

    /**
     * Static descriptors for the three reported methods; initJoinPoints fills them once from the
     * static initializer, and every instance reuses them.
     */
    private static  JoinPoint.StaticPart joinPointOnCreate = null;
    private static  JoinPoint.StaticPart joinPointOnResume = null;
    private static  JoinPoint.StaticPart joinPointOnDestroy = null;

    private static void initJoinPoints() {
        Factory factory = new Factory("BaseMvpActivity.java", BaseMvpActivity.class);
        joinPointOnCreate = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.calsalia.basiclib.base.activity.BaseMvpActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 38);
        joinPointOnResume = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onResume", "com.calsalia.basiclib.base.activity.BaseMvpActivity", "", "", "", "void"), 118);
        joinPointOnDestroy = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "com.calsalia.basiclib.base.activity.BaseMvpActivity", "", "", "", "void"), 137);
    }

    static {
        initJoinPoints();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(joinPointOnCreate, this, this, savedInstanceState);

        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        doBeforeSetContentView();
        if (getLayoutId() != 0) {
            setTheme(R.style.BaseAppTheme);
            setContentView(getLayoutId());
            initLoading();
            initPresenter();
            initView();
            initData();
        }
        mContext = this;
        ActivityManager.getActivityManager().pushActivity(this);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        initBar();
    }


    private void initLoading() {
        loadingDialog = new LoadingDialog(this, "正在加载中...");
    }


    private void initBar() {
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
    }

    @CallSuper
    private void doBeforeSetContentView() {
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置固定方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initPresenter();

    /**
     * hide() exposes the events without letting callers cast back to the subject and push their
     * own; as a BehaviorSubject it replays the latest event to new subscribers.
     */
    @CheckResult
    @NonNull
    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @SuppressWarnings("ConstantConditions")
    @CheckResult
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @SuppressWarnings("ConstantConditions")
    @CheckResult
    @NonNull
    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        JoinPoint joinPoint = Factory.makeJP(joinPointOnResume, this, this);

        // The finally block makes the aspect's after-hook run even when the body throws.
        try {
            super.onResume();
            lifecycleSubject.onNext(ActivityEvent.RESUME);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } finally {
            AppAspect.aspectOf().onActivityOnResumeAfter(joinPoint);
        }

    }

    @Override
    protected void onPause() {
        // PAUSE and STOP are emitted before the super call, so bound streams end before the system
        // callback runs.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(joinPointOnDestroy, this, this);

        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);

        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();
        ActivityManager.getActivityManager().popActivity(this);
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
        return this.bindToLifecycle();
    }

}

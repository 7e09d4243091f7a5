/*
 * Runs the two network calls behind ShakeShakeActivity: looking up a user after a shake, and
 * sending a longbi transfer to that user. Each method gets its request Observable from
 * ShakeShakeModel, runs it on the io scheduler, and hands the outcome to the view on the Android
 * main thread, either to the matching callback or to onError. Each subscription is also added to
 * the inherited mCompositeDisposable.
 */
package com.calsalia.ecloud.shake.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.ecloud.data.been.SendShakeLongbiResultBeen;
import com.calsalia.ecloud.data.been.ShakeShakeResultBeen;
import com.calsalia.ecloud.shake.mvp.model.ShakeShakeModel;
import com.calsalia.ecloud.shake.mvp.ui.ShakeShakeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShakeShakePresenter extends BasePresenter<ShakeShakeModel, ShakeShakeActivity>
{

    public ShakeShakePresenter(ShakeShakeModel model, ShakeShakeActivity rootView)
    {
        super(model, rootView);
    }

    /**
     * Called by the activity when its shake animation ends. token, type and loginName pass
     * straight to the model, and a reply goes to handleShakeResult. No request is made while
     * mModel is null.
     */
    public void getShakeUser(String token, String type, String loginName)
    {
        if (mModel != null)
        {
            Disposable disposable = mModel.getShakeUser(token, type, loginName).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShakeShakeResultBeen>()
                    {
                        @Override
                        public void accept(ShakeShakeResultBeen shakeShakeResultBeen) throws Exception
                        {
                            // These callbacks run later on the main thread, once the request
                            // finishes, so the view is checked again here rather than only when
                            // subscribing.
                            if (mView != null)
                            {
                                mView.handleShakeResult(shakeShakeResultBeen);
                            }
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            if (mView != null)
                            {
                                mView.onError(throwable);
                            }
                        }
                    });
            // Keeping the Disposable in mCompositeDisposable means that disposing the composite
            // also cancels this request if it is still running.
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * Sends the amount picked in the activity's reward dialog. The receiver and tradingType come
     * from the last matched shake result. Failures go to the same onError as getShakeUser, so that
     * callback alone does not tell which request failed.
     */
    public void sendLongBi(String loginName, String receiverUserName, String tradingType, String currency)
    {
        if (mModel != null)
        {
            Disposable disposable = mModel.sendLongBi(loginName, receiverUserName, tradingType, currency).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SendShakeLongbiResultBeen>()
                    {
                        @Override
                        public void accept(SendShakeLongbiResultBeen sendShakeLongbiResultBeen) throws Exception
                        {
                            if (mView != null)
                            {
                                mView.sendLongBiResult(sendShakeLongbiResultBeen);
                            }
                        }
                    }, new Consumer<Throwable>()
                    {
                        @Override
                        public void accept(Throwable throwable) throws Exception
                        {
                            if (mView != null)
                            {
                                mView.onError(throwable);
                            }
                        }
                    });
            mCompositeDisposable.add(disposable);
        }
    }
}

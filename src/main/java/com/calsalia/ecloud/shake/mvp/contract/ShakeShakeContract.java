/*
 * Pairs the shake view and model. The model exposes two Flowable requests, one for a shake lookup
 * and one for a transfer. The view has callbacks for each result type and for errors.
 */
package com.calsalia.ecloud.shake.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.ecloud.data.been.SendShakeLongbiResultBeen;
import com.calsalia.ecloud.data.been.ShakeShakeResultBeen;

import io.reactivex.Flowable;

public interface ShakeShakeContract {

    /**
     * Callbacks for the two result types, plus one for failures.
     */
    interface IShakeView extends IView {

        void handleShakeResult(ShakeShakeResultBeen resultBeen);

        void sendLongBiResult(SendShakeLongbiResultBeen resultBeen);

        void onError(Throwable throwable);
    }


    interface IShakeModel extends IModel {

        /**
         * All arguments, including the amount, are strings.
         */
        Flowable<SendShakeLongbiResultBeen> sendLongBi(String fromUsercode, String toUsercode, String tradingType, String money);

        /**
         * The arguments travel as strings, passed through unchanged.
         */
        Flowable<ShakeShakeResultBeen> getShakeUser(String token, String type, String username);

    }
}

/*
 * Implements the shake model by getting a Retrofit service from the repository manager for each
 * call and returning that service's Flowable as is.
 */
package com.calsalia.ecloud.shake.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.ecloud.data.api.SendShakeLongbiNetService;
import com.calsalia.ecloud.data.api.ShakeShakeNetService;
import com.calsalia.ecloud.data.been.SendShakeLongbiResultBeen;
import com.calsalia.ecloud.data.been.ShakeShakeResultBeen;
import com.calsalia.ecloud.shake.mvp.contract.ShakeShakeContract;

import io.reactivex.Flowable;

public class ShakeShakeModel extends BaseModel implements ShakeShakeContract.IShakeModel {


    public ShakeShakeModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<SendShakeLongbiResultBeen> sendLongBi(String fromUsercode, String toUsercode, String tradingType, String money) {

        // Adds the fixed value "Y" as a fifth argument, so callers of this model cannot change it.
        // The four given strings are passed on unchanged.
        return mRepositoryManager.obtainRetrofitService(SendShakeLongbiNetService.class).sendLongBi(fromUsercode, toUsercode, tradingType, money,"Y");
    }

    @Override
    public Flowable<ShakeShakeResultBeen> getShakeUser(String token, String type, String username) {
        // Arguments go straight to the service with no checks or conversion.
        return mRepositoryManager.obtainRetrofitService(ShakeShakeNetService.class).getShakeUser(token, type, username);
    }
}

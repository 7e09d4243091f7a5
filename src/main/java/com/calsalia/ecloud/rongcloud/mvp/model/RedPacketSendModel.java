/*
 * Serves as the model for red packet sending. It fetches the message service from the repository
 * manager and returns its sendRedPacket Flowable without subscribing, so the caller decides when
 * the request runs.
 */
package com.calsalia.ecloud.rongcloud.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.ecloud.rongcloud.data.api.HttpPostReqBody;
import com.calsalia.ecloud.rongcloud.data.api.MessageNetService;
import com.calsalia.ecloud.rongcloud.data.entity.SendRedPacketEntity;
import com.calsalia.ecloud.rongcloud.mvp.contact.RedPacketSendContract;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

public class RedPacketSendModel extends BaseModel implements RedPacketSendContract.Model {
    public RedPacketSendModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

    @Override
    public Flowable<HttpResponseBody<SendRedPacketEntity>> sendRedPacket(HttpPostReqBody requestBody) {
        // The request body is passed through unchanged; this method adds no headers and no error
        // mapping.
        return mRepositoryManager.obtainRetrofitService(MessageNetService.class).sendRedPacket(requestBody);
    }
}

/*
 * Pairs the two MVP roles for sending a red packet: the model returns the send request as a
 * Flowable, and the view receives the resulting entity.
 */
package com.calsalia.ecloud.rongcloud.mvp.contact;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;
import com.calsalia.ecloud.rongcloud.data.api.HttpPostReqBody;
import com.calsalia.ecloud.rongcloud.data.entity.SendRedPacketEntity;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import io.reactivex.Flowable;

public interface RedPacketSendContract {

    interface View extends IView {
        void onSendRedPacket(SendRedPacketEntity entity);
    }

    interface Model extends IModel {
        Flowable<HttpResponseBody<SendRedPacketEntity>> sendRedPacket(HttpPostReqBody requestBody);
    }
}

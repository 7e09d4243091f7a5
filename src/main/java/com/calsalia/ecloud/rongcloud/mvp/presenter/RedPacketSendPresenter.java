/*
 * Builds a send-red-packet request from eight string fields and posts it through the shared
 * HttpClient, with the activity's loading dialog showing while the request is in flight. On
 * success the dialog is dismissed and the view receives the response entity. On failure the dialog
 * is dismissed and the base subscriber's failure handling runs. The request is sent directly
 * through HttpService rather than through the model.
 */
package com.calsalia.ecloud.rongcloud.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.ecloud.rongcloud.data.api.HttpPostReqBody;
import com.calsalia.ecloud.rongcloud.data.api.MessageNetService;
import com.calsalia.ecloud.rongcloud.data.entity.SendRedPacketEntity;
import com.calsalia.ecloud.rongcloud.mvp.contact.RedPacketSendContract;
import com.calsalia.ecloud.rongcloud.ui.activity.RedPacketSendActivity;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;

public class RedPacketSendPresenter extends BasePresenter<RedPacketSendContract.Model, RedPacketSendContract.View> {

    public RedPacketSendPresenter(RedPacketSendContract.Model model, RedPacketSendContract.View view) {
        super(model, view);
    }

    public void sendRedPacket(String money, String type, String number, String hongbaoType, String content, String chatId, String peoples, String theme) {
        // The view is cast to the concrete activity to reach its loadingDialog, so a view of any
        // other class throws ClassCastException here. A null view skips the dialog but still sends
        // the request.
        RedPacketSendActivity view = (RedPacketSendActivity) mView;
        if (null != view) {
            view.loadingDialog.show();
        }
        // Every field is copied as the given string, with no validation or conversion before
        // sending.
        HttpPostReqBody requestBody = new HttpPostReqBody();
        requestBody.setMoney(money);
        requestBody.setType(type);
        requestBody.setNumber(number);
        requestBody.setHongbaoType(hongbaoType);
        requestBody.setContent(content);
        requestBody.setChatId(chatId);
        requestBody.setPeoples(peoples);
        requestBody.setTheme(theme);
        HttpClient.instance()
                .request(HttpService.service(MessageNetService.class).sendRedPacket(requestBody),
                        new DefaultSubscriber<HttpResponseBody<SendRedPacketEntity>>(true) {
                            @Override
                            protected void onSuccess(HttpResponseBody<SendRedPacketEntity> data) {
                                SendRedPacketEntity entity;
                                if (null != view) {
                                    view.loadingDialog.dismiss();
                                }
                                // The view is called back only when both the body and its data are
                                // non-null. An empty success therefore dismisses the dialog
                                // without notifying the view.
                                if (null != data && null != (entity = data.getData()))
                                    mView.onSendRedPacket(entity);
                            }

                            @Override
                            public void onFail(String message) {
                                if (null != view) {
                                    view.loadingDialog.dismiss();
                                }
                                // The dialog is dismissed first, then the base class handles the
                                // failure.
                                super.onFail(message);
                            }
                        });
    }
}

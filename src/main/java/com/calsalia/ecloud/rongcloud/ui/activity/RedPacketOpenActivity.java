/*
 * Shows a received red packet: the sender's name and avatar, the packet text, and an open button
 * that is visible only when the launch extras allow it. Opening posts the packet id to the claim
 * endpoint. On success it records the message as opened in shared preferences and in the message's
 * extra field, posts a refresh event carrying the message id, and moves to the web detail page.
 * The detail link and the cancel icon both close this screen.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.ecloud.rongcloud.data.api.HttpPostReqBody;
import com.calsalia.ecloud.rongcloud.data.api.MessageNetService;
import com.calsalia.ecloud.rongcloud.data.entity.OpenRedPacketEntity;
import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.utils.EventBusUtils;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;

/**
 * Reached through ARouter; callers pass messageId, senderUserId, redPacketContent, redPacketId and
 * isCanOpen as extras.
 */
@Route(path = "/message/redPacketOpenActivity")
public class RedPacketOpenActivity extends Activity implements View.OnClickListener {


    //传过来的参数
    private int messageId;
    /**
     * False unless the caller sets the extra; it only controls whether the open button is shown.
     */
    private boolean isCanOpen;
    /**
     * Kept as a string and parsed to an int only when opening; it is also used to build the detail
     * URL.
     */
    private String redPacketId;

    //UI
    private AsyncImageView ivOpenHead;
    private ImageView ivOpenSubmit;
    private TextView tvOpenName;
    private TextView tvOpenContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_open);
        // initView must run first, because initData writes into the view fields that initView
        // assigns.
        initView();
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // Without extras, every field keeps its default (messageId 0, redPacketId null) and the
        // open button keeps its layout visibility.
        if (null != extras) {
            messageId = extras.getInt("messageId");
            String senderUserId = extras.getString("senderUserId");
            String redPacketContent = extras.getString("redPacketContent");
            redPacketId = extras.getString("redPacketId");
            isCanOpen = extras.getBoolean("isCanOpen", false);

            if (!TextUtils.isEmpty(senderUserId)) {
                // The name arrives asynchronously and is set on the UI thread. A null result
                // leaves the name view as laid out, while the avatar below loads independently
                // from the same sender id.
                UserTask.getInstance().getStaffInfo(senderUserId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo staffInfo) {
                        if (null != staffInfo) {
                            String name = staffInfo.getName();
                            tvOpenName.setText(name);
                        }
                    }
                });
                HeaderImageUtil.setRAsyncImageView(false, senderUserId, ivOpenHead);
            }
            if (!TextUtils.isEmpty(redPacketContent)) {
                tvOpenContent.setText(redPacketContent);
            }
            ivOpenSubmit.setVisibility(isCanOpen ? View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        ivOpenHead = findViewById(R.id.iv_red_packet_open_head);
        tvOpenName = findViewById(R.id.tv_red_packet_open_name);
        ivOpenSubmit = findViewById(R.id.iv_red_packet_open_submit);
        ImageView ivOpenCancel = findViewById(R.id.iv_red_packet_open_cancel);
        tvOpenContent = findViewById(R.id.tv_red_packet_open_content);
        TextView tvOpenDetail = findViewById(R.id.tv_red_packet_open_detail);

        ivOpenSubmit.setOnClickListener(this);
        ivOpenCancel.setOnClickListener(this);
        tvOpenDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_red_packet_open_submit) {
            //开红包
            openRed(redPacketId);
        } else if (id == R.id.iv_red_packet_open_cancel) {
            //取消
            finish();
        } else if (id == R.id.tv_red_packet_open_detail) {
            //查看详情
            startRedPacketDetail(redPacketId);
        }
    }

    /**
     * Parsing a null or non-numeric id throws, and the catch below logs the error. In that case no
     * request is sent and the screen stays open.
     */
    private void openRed(final String redPacketId) {
        try {
            HttpPostReqBody requestBody = new HttpPostReqBody();
            requestBody.setIssueId(Integer.parseInt(redPacketId));
            HttpClient.instance()
                    .request(HttpService.service(MessageNetService.class).getRedPacket(requestBody),
                            new DefaultSubscriber<HttpResponseBody<OpenRedPacketEntity>>(true) {
                                @Override
                                protected void onSuccess(HttpResponseBody<OpenRedPacketEntity> data) {
                                    // The key joins a fixed prefix with the message id, so message
                                    // 42 gives open_42 and each message's opened state is stored
                                    // separately.
                                    String openRedKey = "open_" + messageId;
                                    SPUtil.getInstance("sp_name_long_for").put(openRedKey, true);
                                    // Also writes Open into the stored message's extra field; the
                                    // null callback means the outcome is not checked.
                                    RongIMClient.getInstance().setMessageExtra(messageId, "Open", null);
                                    EventCommon eventCommon = new EventCommon("event_red_packet_refresh");
                                    eventCommon.setObject(messageId);
                                    EventBusUtils.post(eventCommon);
                                    // The opened state is recorded before the body is checked, so
                                    // a success with no data still marks the packet opened. Only a
                                    // non-null entity leads on to the detail page.
                                    if (null != data) {
                                        OpenRedPacketEntity entity = data.getData();
                                        if (null != entity) {
                                            startRedPacketDetail(redPacketId);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(String message) {
                                    // Failure leaves all opened state untouched, defers to the
                                    // base subscriber and keeps the screen open.
                                    super.onFail(message);
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the detail URL in the web activity and then finishes, so going back skips this screen.
     */
    private void startRedPacketDetail(String redPacketId) {
        ARouterManageUtil.startWebActivity(this, true, ApiGetUtil.getRedPacketDetail(redPacketId));
        finish();
    }

}

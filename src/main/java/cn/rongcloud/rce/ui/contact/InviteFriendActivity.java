/*
 * Screen for sending a friend request to one user with an editable greeting. onCreate reads the
 * target user id and an optional request id from the launching Intent, then pre-fills the message
 * with the current user's name. The action bar's send button runs a network check and a
 * double-click check, then calls doInviteFriend. That sends the message and, on success with a
 * request id, marks that request as invited and posts an update event.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.eventbus.EventBus;

/**
 * ClassName: InviteFriendActivity.
 * Description: 邀请好友 界面.
 */
public class InviteFriendActivity extends BaseActivity {
    private static final String TAG = "InviteFriendActivity";

    private ImageView imgBack;
    private TextView tvNavTitle;
    private TextView tvRightTitle;


    /**
     * Target of the invitation, read from Const.USER_ID and passed straight to inviteFriend.
     */
    private String userId;
    /**
     * Optional. Only when it is non-empty does a successful invite also update this friend
     * request's status.
     */
    private String requestId;
    private EditText edContent;
    private ImageView imgClear;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_invite_firend);

        userId = getIntent().getStringExtra(Const.USER_ID);
        requestId = getIntent().getStringExtra(Const.REQUEST_ID);

        edContent = (EditText) findViewById(R.id.rce_edit_content);
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        // The rce_i_am format string receives the cached current user's name as its single
        // argument.
        edContent.setText(String.format(getString(R.string.rce_i_am), myStaffInfo.getName()));
        // Moves the cursor past the prefilled greeting so typing appends to it.
        edContent.setSelection(edContent.length());

        imgClear = (ImageView) findViewById(R.id.iv_clear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole message; nothing here stops an empty message from being sent
                // afterwards.
                edContent.setText(null);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_title_invite);

        tvRightTitle = (TextView) v.findViewById(R.id.rce_right_title);
        imgBack = (ImageView) v.findViewById(R.id.rce_img_back);
        tvNavTitle = (TextView) v.findViewById(R.id.rce_tv_title);
        tvRightTitle.setText(R.string.rce_send);
        tvNavTitle.setText(R.string.rce_verification_request);

        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before the double-click guard, so every tap while offline
                // still shows the error toast.
                if (!Utils.isNetWorkAvailable(InviteFriendActivity.this)) {
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Drops a tap that follows the previous one too quickly, so one press does not
                // send the invite twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                doInviteFriend();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteFriendActivity.this.finish();
            }
        });
    }

    private void doInviteFriend() {
        // The message text is read at send time, so any edits made before the tap are included.
        FriendTask.getInstance().inviteFriend(userId, edContent.getText().toString(), new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                // finish only schedules the close, so the status update below still runs within
                // this callback.
                InviteFriendActivity.this.finish();
                if (!TextUtils.isEmpty(requestId)) {
                    // Marks the stored request as INVITE and posts FriendRequestUpdateEvent so
                    // that subscribers can refresh.
                    FriendTask.getInstance().updateFriendRequestStatus(requestId, FriendStatus.INVITE);
                    EventBus.getDefault().post(new Event.FriendRequestUpdateEvent());
                }
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // FRIEND_ALREADY_CREATED is shown as success and closes the screen. Unlike the
                // true branch, it leaves the friend request's status untouched.
                if (errorCode.equals(RceErrorCode.FRIEND_ALREADY_CREATED)) {
                    //这里 这个code 为啥是已经是好友了？
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_request_friend_success, Toast.LENGTH_SHORT).show();
                    InviteFriendActivity.this.finish();
                } else {
                    // Any other error is logged and toasted while the screen stays open, so the
                    // user can tap send again.
                    RceLog.d(TAG, "invite friend failed " + errorCode);
                    Toast.makeText(InviteFriendActivity.this, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

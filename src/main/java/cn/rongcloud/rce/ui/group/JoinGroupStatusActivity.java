package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupJoinStatusInfo;
import cn.rongcloud.rce.lib.model.JoinInfo;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPagerActivity;

import com.google.gson.Gson;

import io.rong.imageloader.core.ImageLoader;

import java.util.List;

public class JoinGroupStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the encoded join string; it is read only when the activity was not opened from
     * a matching link.
     */
    public final static String INTENT_JOIN_RESULT = "INTENT_JOIN_RESULT";

    /**
     * Result code set just before the activity finishes after a direct join.
     */
    public final static int JOIN_SUCCESS = 7;

    private TextView findFailedView;
    private LinearLayout findSuccessView;
    private ImageView groupHeadView;
    private TextView groupNameView;
    private TextView groupMemberCount;
    private Button statusButton;

    private GroupInfo mGroupInfo;
    /**
     * Stays false until the server returns a group that is not dismissed, so the button label can
     * only show the apply wording after that point.
     */
    private boolean isVerify;//是否需要验证
    private String groupId;
    /**
     * Compared with the group's manager id and creator id to decide whether invites are allowed
     * and whether joining needs approval.
     */
    private String sharerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_group_join_status_activity);

        initView();

        String joinResult;
        // 通过链接打开
        if (getIntent().getData() != null && getIntent().getData().toString().startsWith("rce://group/join")) {
            @SuppressWarnings("SpellCheckingInspection")
            String encodeString = getIntent().getData().toString();
            // The whole link URI is prefixed with "key=" so that QRCodeManager parses both entry
            // paths from a single string format.
            joinResult = "key=" + encodeString;
        } else {
            joinResult = getIntent().getStringExtra(INTENT_JOIN_RESULT);
        }

        // A missing or empty string closes the screen; the else branch keeps any lookup from
        // running on it.
        if (TextUtils.isEmpty(joinResult)) {
            finish();
        } else {
            groupId = QRCodeManager.getGroupIdByEncodeString(joinResult);
            sharerId = QRCodeManager.getSharerIdByEncodeString(joinResult);
            // The cached portrait is shown straight away, and updateGroupPortrait may replace it
            // once the server answers.
            ImageLoader.getInstance().displayImage(GroupPortraitCache.findPortrait(groupId), groupHeadView);
            GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
                @Override
                public void onSuccess(final GroupInfo groupInfo) {

                    // Kept for checkJoinStatus, which compares the sharer with the creator id
                    // after this callback returns.
                    mGroupInfo = groupInfo;
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A dismissed group shows the failure view, and the click listener is
                            // never attached.
                            if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                                findFailedView.setVisibility(View.VISIBLE);
                                findSuccessView.setVisibility(View.GONE);
                            } else {
                                // Set before checkJoinStatus runs, because changeButton reads it
                                // to choose between the apply label and the join label.
                                isVerify = GroupTask.GroupJoinVerify.VERIFY_ON == groupInfo.getJoinVerify();
                                updateGroupPortrait(groupInfo);

                                groupNameView.setText(groupInfo.getName());
                                groupMemberCount.setText(String.format(getString(R.string.rce_group_has_members), groupInfo.getMemberCnt().toString()));
                                checkJoinStatus();
                                statusButton.setOnClickListener(JoinGroupStatusActivity.this);
                            }
                        }
                    });
                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    // A missing group is shown the same way as a dismissed one; any other error
                    // only shows a toast and leaves the views unchanged.
                    if (RceErrorCode.GROUP_NOT_FOUND == errorCode) {
                        TaskManager.getInstance().getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findFailedView.setVisibility(View.VISIBLE);
                                findSuccessView.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        showError(errorCode);
                    }
                }
            });
        }
    }

    private void initView() {
        findFailedView = findViewById(R.id.rce_join_failed);
        findSuccessView = findViewById(R.id.rce_join_success);
        groupHeadView = findViewById(R.id.rce_join_group_head);
        groupNameView = findViewById(R.id.rce_join_group_name);
        groupMemberCount = findViewById(R.id.rce_join_group_number);
        statusButton = findViewById(R.id.rce_join_status);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(getString(R.string.rce_join_the_group));
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The group is fetched again instead of using mGroupInfo, so the dismissal and permission
        // checks use current server state.
        GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(final GroupInfo groupInfo) {

                if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_dismiss_group_prompt, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Unless anyone may invite, only a link shared by the manager is accepted; a
                    // link from an ordinary member gets a toast and no join request.
                    if (groupInfo.getPermissionLevelForInviteMember() != GroupTask.PERMISSION_ALL && !sharerId.equals(groupInfo.getManagerId())) {
                        TaskManager.getInstance().getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JoinGroupStatusActivity.this, R.string.rce_group_manager_only_invite, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // The join request carries a JSON JoinInfo that names the sharer as the
                        // operator.
                        GroupTask.getInstance().joinGroup(groupId, getJoinInfoString(sharerId), new BooleanResultCallback() {

                            @Override
                            public void onTrueOnUiThread() {
                                // With verification on and a link not shared by the creator, the
                                // request waits for approval, so the button is only disabled.
                                // Otherwise the group chat opens and the activity finishes with
                                // JOIN_SUCCESS.
                                if (isVerify && !sharerId.equals(groupInfo.getCreatorId())) {
                                    changeButton(false);
                                } else {
                                    IMTask.IMKitApi.startGroupChat(JoinGroupStatusActivity.this, groupId, groupInfo.getName());
                                    setResult(JOIN_SUCCESS, new Intent(JoinGroupStatusActivity.this, ConversationPicturesPagerActivity.class));
                                    finish();
                                }
                            }

                            @Override
                            public void onFalseOnUiThread(RceErrorCode code) {
                                super.onFalseOnUiThread(code);
                                // A null code skips the toast, since showError reads the message
                                // from the code.
                                if (code != null) {
                                    showError(code);
                                }
                            }
                        });
                    }
                }


            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                showError(errorCode);
            }
        });

    }

    /**
     * Posts the toast to the UI handler, so it can be called from any server callback.
     */
    private void showError(final RceErrorCode errorCode) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JoinGroupStatusActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the portrait in this order: the server URL, then the cached portrait, then a newly
     * generated portrait.
     */
    private void updateGroupPortrait(GroupInfo groupInfo) {
        String portrait = groupInfo.getPortraitUrl();
        if (TextUtils.isEmpty(portrait)) {
            if (!TextUtils.isEmpty(GroupPortraitCache.findPortrait(groupId))) {
                ImageLoader.getInstance().displayImage(GroupPortraitCache.findPortrait(groupId), groupHeadView);
            } else {
                GroupTask.getInstance().generateAndRefreshGroupPortrait(groupInfo, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri result) {
                        // The generated URI is cached so the next visit can show it in onCreate
                        // without generating it again.
                        GroupPortraitCache.cachePortrait(groupId, result.toString());
                        String url = result.toString();
                        ImageLoader.getInstance().displayImage(url, groupHeadView);
                    }
                });
            }
        } else {
            ImageLoader.getInstance().displayImage(portrait, groupHeadView);
        }
    }

    private void checkJoinStatus() {
        GroupTask.getInstance().getGroupJoinStatus(groupId, new Callback<List<GroupJoinStatusInfo>>() {
            @Override
            public void onSuccess(List<GroupJoinStatusInfo> groupJoinStatusInfos) {
                // Only the first status entry is checked; an empty list falls through to the
                // default button state.
                if (groupJoinStatusInfos.size() > 0) {
                    GroupJoinApprovalInfo.GroupJoinApprovalStatus status = groupJoinStatusInfos.get(0).getReceiverStatus();
                    // A pending request disables the button with the applied label. An approved
                    // one returns without changing the button.
                    if (status.equals(GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL)) {
                        changeButton(false);
                        return;
                    } else if (status.equals(GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED)) {
                        return;
                    }
                }
                // A link shared by the creator always gets the plain, enabled join label whatever
                // isVerify says, which matches onClick letting the creator's share skip approval.
                if (sharerId.equals(mGroupInfo.getCreatorId())) {
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            statusButton.setText(R.string.rce_join_the_group);
                            statusButton.setEnabled(true);
                        }
                    });
                } else {
                    changeButton(true);
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // If the status cannot be read, the button is enabled so the user can still try to
                // join.
                changeButton(true);
            }
        });
    }


    /**
     * true enables the button, labelled to apply or to join depending on isVerify; false disables
     * it with the applied label.
     */
    private void changeButton(final boolean enabled) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    statusButton.setEnabled(true);
                    if (isVerify) {
                        statusButton.setText(R.string.rce_join_group_apply);
                    } else {
                        statusButton.setText(R.string.rce_join_the_group);
                    }
                } else {
                    statusButton.setEnabled(false);
                    statusButton.setText(R.string.rce_join_group_applied);
                }
            }
        });
    }

    /**
     * Serializes a JoinInfo with Gson, marking the action as a scan and naming the given user id
     * as the operator.
     */
    private String getJoinInfoString(String uid) {
        JoinInfo joinInfo = new JoinInfo();
        joinInfo.setOperatorId(uid);
        joinInfo.setType(JoinInfo.ActionType.SCANNER);
        return new Gson().toJson(joinInfo);
    }
}

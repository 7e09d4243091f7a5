/*
 * Runs a group management screen for the group whose id arrives in the intent. From it the user
 * can switch owner-only operation and join verification, open the mute and manager-transfer
 * screens, or dismiss the group. onCreate registers with EventBus, reads the id and calls
 * initViews, which attaches listeners before setGroupJoinButtonStatus fills the switches from the
 * local cache and then from the server. The loadingOwnerOnly flag is shared between those fills
 * and the owner-only change listener. Outcomes reach the caller through setResult extras, and a
 * manager-change event can close the screen.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.search.activities.GroupTransferManagerActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.modulebase.aspect.BuryStatisticsUtil;

import io.rong.eventbus.EventBus;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class GroupManagementActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = GroupManagementActivity.class.getSimpleName();

    private ListItemSwitchButton groupOwnerOnlySwitchButton;

    private ListItemSwitchButton groupValidationSwitch;

    private ListItemTextView livGroupMute;

    private ListItemTextView livGroupManageTransfer;

    private ListItemTextView livGroupDismiss;

    private String groupId;

    /**
     * Set to true after any successful owner-only request, whatever state was sent. It is never
     * reset here, and onActivityResult reads it to decide whether a transfer result is returned.
     */
    private boolean ownerOnly;//管理员权限标志位

    /**
     * True only while the group-info callbacks call setCheckedImmediately on the owner-only
     * switch. The change listener returns early during that time, so showing fetched state does
     * not send it back to the server.
     */
    private boolean loadingOwnerOnly;

    private CompoundButton.OnCheckedChangeListener groupOwnerOnlyChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The request is sent on every checked change that is not made while loading. The
            // switch is not reverted when the request fails.
            if (loadingOwnerOnly) return;
            // The failure branch only defers to the base callback, so ownerOnly stays as it was.
            GroupTask.getInstance().setOperationGroupOwnerOnly(groupId, isChecked, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    ownerOnly = true;
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    super.onFalseOnUiThread(errorCode);
                }
            });
        }
    };

    /**
     * Reads the switch's checked state when clicked and sends the matching VERIFY_ON or VERIFY_OFF
     * value.
     */
    View.OnClickListener groupValidationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GroupTask.GroupJoinVerify verify;
            if (groupValidationSwitch.isChecked()) {
                verify = GroupTask.GroupJoinVerify.VERIFY_ON;
            } else {
                verify = GroupTask.GroupJoinVerify.VERIFY_OFF;
            }
            setGroupJoinVerifyStatus(groupId, verify);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_management);
        // Paired with the unregister calls in onDestroy and in onActivityResult after a successful
        // transfer.
        EventBus.getDefault().register(this);
        // Every later request uses this id; getStringExtra gives null if the extra is missing.
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        initViews();
    }

    private void initViews() {
        groupOwnerOnlySwitchButton = findViewById(R.id.groupOwnerOnly);
        groupValidationSwitch = findViewById(R.id.groupJoinValidation);
        livGroupMute = findViewById(R.id.groupMute);
        livGroupManageTransfer = findViewById(R.id.groupManagerTransfer);
        livGroupDismiss = findViewById(R.id.groupDismiss);

        // The owner-only switch reacts to checked changes, which is why the loading flag is
        // needed. The verification switch is driven by a click listener instead, and its
        // programmatic updates below are not wrapped in the flag.
        groupOwnerOnlySwitchButton.setSwitchButtonChangedListener(groupOwnerOnlyChangedListener);
        livGroupMute.setOnClickListener(this);
        livGroupManageTransfer.setOnClickListener(this);
        livGroupDismiss.setOnClickListener(this);
        // 群组加入验证
        groupValidationSwitch.setSwitchButtonClickListener(groupValidationClickListener);

        // Runs after the listeners are attached, so the state it applies passes through the
        // owner-only change listener.
        setGroupJoinButtonStatus();

    }

    /**
     * 设置群组加入验证状态
     */
    private void setGroupJoinVerifyStatus(String groupId, final GroupTask.GroupJoinVerify groupJoinVerify) {
        // On success with VERIFY_OFF, the approval list is fetched. If it is null or empty, the
        // private conversation with the approval robot is cleared. For example, turning
        // verification off with zero pending approvals clears that chat, while one pending
        // approval keeps it. Turning verification on does nothing more.
        GroupTask.getInstance().updateGroupPermission(groupId, groupJoinVerify, new BooleanResultCallback() {

            @Override
            public void onTrueOnUiThread() {
                if (groupJoinVerify == GroupTask.GroupJoinVerify.VERIFY_OFF) {
                    GroupTask.getInstance().getGroupJoinApprovalList(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> groupJoinApprovalInfos) {
                            if (groupJoinApprovalInfos == null || groupJoinApprovalInfos.size() == 0) {
                                IMTask.IMKitApi.clearMessages(Conversation.ConversationType.PRIVATE,
                                        FeatureConfigManager.getInstance().getApprovalRobotId(), null);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
            }
        });
    }

    /**
     * Makes two requests: the cached group info sets both switches, and the server copy then
     * refreshes only the owner-only switch. Both set the same switch, so whichever callback runs
     * later decides what it shows.
     */
    private void setGroupJoinButtonStatus() {
        // 从本地缓存中获取群信息
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // 获取群组管理员设置信息
                loadingOwnerOnly = true;
                // The flag was raised just before this, so neither call below reaches
                // setOperationGroupOwnerOnly.
                if (GroupTask.getInstance().checkIfManagerOnlyEnabled(groupInfo)) {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(true);
                } else {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(false);
                }
                loadingOwnerOnly = false;
                // 群组验证
                if (groupInfo.getJoinVerify() == GroupTask.GroupJoinVerify.VERIFY_ON) {
                    // Any verify value other than VERIFY_ON leaves the switch unchecked.
                    groupValidationSwitch.setCheckedImmediately(true);
                } else {
                    groupValidationSwitch.setCheckedImmediately(false);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);
            }
        });
        // 从服务器获取群信息更新界面
        GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // Join verification keeps the value from the cached copy; only manager-only state
                // is taken from the server result.
                loadingOwnerOnly = true;
                if (GroupTask.getInstance().checkIfManagerOnlyEnabled(groupInfo)) {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(true);
                } else {
                    groupOwnerOnlySwitchButton.setCheckedImmediately(false);
                }
                loadingOwnerOnly = false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; a recreated activity reads groupId from its intent again.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Hides the action bar's option button, leaving only the title.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_management));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful owner transfer that returns data is handled. Other results just pass
        // to the superclass.
        if (resultCode == RESULT_OK && requestCode == IntentRequestCode.TRANSFER_GROUP_OWNER
                && data != null) {
            boolean transferSuccess = data.getBooleanExtra("group_owner_transfer_success", false);
            if (transferSuccess) {
                // A result carrying the transfer flag is set only when ownerOnly is true.
                // Otherwise the activity finishes without setResult, and the caller gets
                // RESULT_CANCELED.
                if (ownerOnly) {
                    Intent intent = new Intent();
                    intent.putExtra("group_owner_transfer_success", true);
                    intent.putExtra("group_owner_only", ownerOnly);
                    setResult(RESULT_OK, intent);
                }
                // Stops event delivery before finishing; onDestroy calls unregister again.
                EventBus.getDefault().unregister(this);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Mute opens a plain screen. The transfer screen is started for a result so
        // onActivityResult can close this one, and dismissal asks for confirmation first.
        if (v.getId() == R.id.groupMute) {
            // Records a statistics click event before opening the mute screen.
            BuryStatisticsUtil.onDynamicClick("MUTE_ALL");
            Intent intent = new Intent(GroupManagementActivity.this, GroupMuteActivity.class);
            intent.putExtra(Const.GROUP_ID, groupId);
            startActivity(intent);
        } else if (v.getId() == R.id.groupManagerTransfer) {
            Intent intent = new Intent(GroupManagementActivity.this, GroupTransferManagerActivity.class);
            intent.putExtra(Const.TARGET_ID, groupId);
            startActivityForResult(intent, IntentRequestCode.TRANSFER_GROUP_OWNER);
        } else if (v.getId() == R.id.groupDismiss) {
            BuryStatisticsUtil.onDynamicClick("DISMISS_GROUP");
            final GeneralDialog generalDialog = new GeneralDialog(this,
                    getString(R.string.rce_group_dismiss_confirm),
                    getString(R.string.rce_dismiss_this_group_dialog));
            generalDialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    dismissGroup();
                }
            });
            generalDialog.show();
        }
    }

    /**
     * 解散群
     */
    private void dismissGroup() {
        // With no network a toast is shown and no loading dialog or request is made.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(this);
        loadingDialog.show();
        GroupTask.getInstance().deleteGroup(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // The dialog is a non-null final local and is dismissed in both the success and
                // failure branches.
                if (loadingDialog != null) loadingDialog.dismiss();
                Toast.makeText(GroupManagementActivity.this,
                        getString(R.string.rce_group_dismiss_success), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // Tells the caller the group no longer exists before this screen finishes; on
                // failure the screen stays open.
                intent.putExtra("group_dismiss_success", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);
                if (loadingDialog != null) loadingDialog.dismiss();
                Toast.makeText(GroupManagementActivity.this,
                        getString(R.string.rce_group_dismiss_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 事件通知相关
     */

    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        // EventBus calls this method on the main thread for each GroupInfoUpdateEvent while the
        // activity is registered.
        final GroupInfo groupInfo = event.getGroupInfo();
        // Events for other groups are ignored.
        if (!groupInfo.getId().equals(groupId)) {
            return;
        }
        if (event.isGroupManagerChanged()) {
            // Prompts only when the manager changed and the current user is no longer the group's
            // manager.
            if (!IMTask.IMKitApi.getCurrentUserId().equals(groupInfo.getManagerId())) {
                PromptDialog dialog = PromptDialog.newInstance(
                        this, getString(R.string.rce_group_owner_transfer_success));
                dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
                // The dialog cannot be cancelled, so only its positive button closes it together
                // with the activity. The negative button does nothing.
                dialog.disableCancel();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}

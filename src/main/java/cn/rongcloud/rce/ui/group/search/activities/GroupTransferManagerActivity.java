/*
 * Lets the user choose a new owner for the group named by getTargetId(). It fetches the group info
 * and the member list in parallel and waits until both have arrived. It then removes the current
 * user from the list and passes both to the parent activity's onDataReady. Tapping another member
 * opens a confirmation dialog, and confirming sends the transfer request. On success the activity
 * returns RESULT_OK with a "group_owner_transfer_success" extra and finishes; on failure it shows
 * a toast and stays open.
 */
package cn.rongcloud.rce.ui.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import java.util.List;

public class GroupTransferManagerActivity extends GroupMemberListActivity {
    private String title;
    private GroupInfo mGroupInfoTemp;
    private List<GroupMemberInfo> memberTemp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be assigned before the call below, because the updateActionBar override
        // ignores its title argument and reads this field.
        title = getString(R.string.rce_group_choose_new_owner);
        updateActionBar(false, null, null, title);
        initData();
    }

    private void initData() {
        // The two requests run independently. Each callback stores its result and calls
        // showDataIfReady, so either order of arrival works.
        GroupTask.getInstance().getGroupInfo(getTargetId(), new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo result) {
                mGroupInfoTemp = result;
                showDataIfReady();
            }
        });

        GroupTask.getInstance().getGroupMemberList(getTargetId(), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> result) {
                memberTemp = result;
                showDataIfReady();
            }
        });
    }

    private void showDataIfReady() {
        // Each field is non-null only after its own callback has run, so the list is shown on
        // whichever callback arrives second.
        if (mGroupInfoTemp != null && memberTemp != null) {
            for (GroupMemberInfo groupMemberInfo : memberTemp) {
                if (IMTask.IMKitApi.getCurrentUserId().equals(groupMemberInfo.getMemberId())) {
                    // Removing from the list while the for-each loop walks it is allowed only
                    // because the loop breaks straight away; another iteration would throw
                    // ConcurrentModificationException. Only the first entry that matches the
                    // current user is removed.
                    memberTemp.remove(groupMemberInfo);
                    break;
                }
            }

            onDataReady(mGroupInfoTemp, memberTemp);
        }
    }

    @Override
    public void onGroupMemberItemClick(String memberId) {
        final GroupMemberInfo groupMemberInfo = getGroupMemberInfo(memberId);
        // Tapping your own entry does nothing, so ownership can only move to someone else.
        if (!CacheTask.getInstance().getUserId().equals(groupMemberInfo.getMemberId())) {
            GeneralDialog dialog = new GeneralDialog(this, String.format(getString(R.string.rce_group_owner_transfer_confirm),
                    GroupTask.getInstance().getDisplayName(getTargetId(), groupMemberInfo.getMemberId(), groupMemberInfo.getName())));
            dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    transferGroupOwner(groupMemberInfo.getMemberId());
                }
            });
            dialog.show();
        }
    }

    private void transferGroupOwner(String groupMemberId) {
        // When offline, the user only sees a toast and no request is made.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }
        GroupTask.getInstance().transferGroupManager(getTargetId(), groupMemberId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(GroupTransferManagerActivity.this, getString(R.string.rce_group_owner_transfer_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The caller reads this extra from the result intent to learn that ownership
                // changed.
                intent.putExtra("group_owner_transfer_success", true);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                Toast.makeText(GroupTransferManagerActivity.this, getString(R.string.rce_group_owner_transfer_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void updateActionBar(boolean hasNextButton, String nextButtonText, String menuText, String title) {
        // Whatever title callers pass, including the parent class, the bar always shows the
        // "choose new owner" text stored in this.title.
        super.updateActionBar(hasNextButton, nextButtonText, menuText, this.title);
    }
}

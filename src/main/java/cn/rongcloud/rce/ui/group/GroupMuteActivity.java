package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.group.search.activities.GroupMemberListMuteActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import java.util.List;

/**
 * 群禁言设置: the manager mutes the whole group or not. While the group is muted only the members
 * on the white list may speak; otherwise the members on the black list may not. The list that
 * applies can be viewed, added to and taken from (GroupMemberListMuteActivity).
 */
public class GroupMuteActivity extends BaseActivity implements View.OnClickListener {
    private String groupId;
    private ListItemSwitchButton muteAllSwitch;
    private ListItemTextView livMuteList;
    private ListItemTextView livMuteAdd;
    private ListItemTextView livMuteRemove;
    private GroupTask.GroupMuteStatus muteStatus = GroupTask.GroupMuteStatus.MUTE_OFF;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_mute);
        groupId = getIntent().getStringExtra(Const.GROUP_ID);
        muteAllSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_group_mute_all);
        livMuteList = (ListItemTextView) findViewById(R.id.liv_group_mute_list);
        livMuteAdd = (ListItemTextView) findViewById(R.id.liv_group_mute_add);
        livMuteRemove = (ListItemTextView) findViewById(R.id.liv_group_mute_remove);
        livMuteList.setOnClickListener(this);
        livMuteAdd.setOnClickListener(this);
        livMuteRemove.setOnClickListener(this);
        // A click, not a change: loading the state with setCheckedImmediately sends nothing.
        muteAllSwitch.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuteAll(muteAllSwitch.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_group_mute);
    }

    /** Shows the group's mute status and how many members the list that applies holds. */
    private void refresh() {
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                muteStatus = groupInfo.getGroupMuteStatus();
                muteAllSwitch.setCheckedImmediately(muteStatus == GroupTask.GroupMuteStatus.MUTE_ON);
                boolean muted = muteStatus == GroupTask.GroupMuteStatus.MUTE_ON;
                livMuteList.setTitle(getString(muted ? R.string.rce_group_mute_white_list : R.string.rce_group_mute_black_list));
                livMuteAdd.setTitle(getString(muted ? R.string.rce_group_mute_add_white : R.string.rce_group_mute_add_black));
                livMuteRemove.setTitle(getString(muted ? R.string.rce_group_mute_remove_white : R.string.rce_group_mute_remove_black));
                GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> members) {
                        GroupTask.GroupMemberMuteStatus listed = muteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                                ? GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST : GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST;
                        int count = 0;
                        for (GroupMemberInfo member : members) {
                            if (member.getMemberMuteStatus() == listed) {
                                count++;
                            }
                        }
                        livMuteList.setDetail(getString(R.string.rce_group_mute_count, count));
                        livMuteRemove.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    private void setMuteAll(final boolean isChecked) {
        GroupTask.getInstance().setGroupMuteStatus(groupId,
                isChecked ? GroupTask.GroupMuteStatus.MUTE_ON : GroupTask.GroupMuteStatus.MUTE_OFF, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        refresh();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errorCode) {
                        Toast.makeText(GroupMuteActivity.this, R.string.rce_group_mute_request_failed, Toast.LENGTH_SHORT).show();
                        muteAllSwitch.setCheckedImmediately(!isChecked);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, GroupMemberListMuteActivity.class);
        intent.putExtra(Const.TARGET_ID, groupId);
        intent.putExtra(Const.GROUP_MUTE_TYPE, muteStatus == GroupTask.GroupMuteStatus.MUTE_ON
                ? GroupTask.MemberMuteStatusType.WHITE.getValue() : GroupTask.MemberMuteStatusType.BLACK.getValue());
        intent.putExtra(Const.IS_SELECT, v.getId() != R.id.liv_group_mute_list);
        intent.putExtra(Const.REMOVE, v.getId() == R.id.liv_group_mute_remove);
        startActivityForResult(intent, 0);
    }

    /** Back from a list that changed who may speak or not: the count follows. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refresh();
    }
}

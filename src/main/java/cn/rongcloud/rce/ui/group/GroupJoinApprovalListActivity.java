/*
 * Lists group join requests fetched through GroupTask and lets a pending one be approved or
 * refused. load replaces the shared approvals list with the server result in reversed order, then
 * refreshes the adapter and the empty notice. decide sends a verdict and calls load again on
 * success. Each row fills in the requester's name and portrait and the group name through separate
 * asynchronous lookups. The row's tag guards these lookups so that late replies do not land on a
 * reused row.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 入群申请: the requests to join the groups the user manages, newest first. A pending request is
 * approved or refused here; the others show how they were decided.
 */
public class GroupJoinApprovalListActivity extends BaseActivity {
    /**
     * Shared by load, which rewrites it, and the adapter, which reads it; both touch it only on
     * the UI thread through the OnUiThread callbacks.
     */
    private final List<GroupJoinApprovalInfo> approvals = new ArrayList<>();
    private ApprovalAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_join_approval_list);
        ListView listView = (ListView) findViewById(R.id.rce_list_group_join_approval);
        emptyView = (TextView) findViewById(R.id.tv_group_join_approval_empty);
        adapter = new ApprovalAdapter();
        listView.setAdapter(adapter);
        // Loaded once here; the list changes again only after a successful decide.
        load();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_group_join_approval);
    }

    private void load() {
        GroupTask.getInstance().getGroupJoinApprovalList(new SimpleResultCallback<List<GroupJoinApprovalInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupJoinApprovalInfo> result) {
                // Cleared before refilling so a reload does not duplicate rows.
                approvals.clear();
                // A null result is treated like an empty one and shows the empty notice.
                if (result != null) {
                    for (GroupJoinApprovalInfo info : result) {
                        // Inserting each at index 0 reverses the server order: a result of A, B, C
                        // shows as C, B, A.
                        approvals.add(0, info);
                    }
                }
                emptyView.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // On failure the old rows and the empty notice stay as they were.
                Toast.makeText(GroupJoinApprovalListActivity.this, R.string.rce_network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void decide(GroupJoinApprovalInfo info, boolean approve) {
        // The request is keyed by group id and requester id, not by the row's position.
        GroupTask.getInstance().handleGroupJoinApproval(info.getGroupId(), info.getRequesterId(), approve, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                // Reloads rather than editing the row, so the decided request comes back from the
                // server with its new status.
                load();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // The row keeps its buttons, so the same request can be tried again.
                Toast.makeText(GroupJoinApprovalListActivity.this, R.string.rce_group_join_approval_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class ApprovalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return approvals.size();
        }

        @Override
        public Object getItem(int position) {
            return approvals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids do not stay the same across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_item_group_join_approval, parent, false);
            }
            final View row = convertView;
            final GroupJoinApprovalInfo info = approvals.get(position);
            // The tag marks which request the row shows now; the asynchronous callbacks below
            // compare against it before writing.
            row.setTag(info);
            final AsyncImageView portrait = (AsyncImageView) row.findViewById(R.id.rce_portrait);
            final TextView name = (TextView) row.findViewById(R.id.rce_title);
            final TextView detail = (TextView) row.findViewById(R.id.rce_detail);
            TextView status = (TextView) row.findViewById(R.id.tv_group_join_approval_status);
            View approve = row.findViewById(R.id.btn_group_join_approve);
            View reject = row.findViewById(R.id.btn_group_join_reject);
            // Shows the raw requester id and the default portrait until the staff lookup answers;
            // this also clears values left over from a reused row.
            name.setText(info.getRequesterId());
            portrait.setImageResource(R.drawable.rc_default_portrait);
            UserTask.getInstance().getStaffInfo(info.getRequesterId(), new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    // The row may show another request by now.
                    if (row.getTag() != info) {
                        return;
                    }
                    name.setText(staffInfo.getName());
                    if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                        portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
                    } else {
                        portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
                    }
                }
            });
            // Cleared so a recycled row does not keep the previous group's text while the lookup
            // runs.
            detail.setText(null);
            GroupTask.getInstance().getGroupInfo(info.getGroupId(), new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                    if (row.getTag() == info) {
                        detail.setText(getString(R.string.rce_group_join_approval_apply, groupInfo.getName()));
                    }
                }
            });
            boolean pending = info.getStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.PENDING_APPROVAL;
            approve.setVisibility(pending ? View.VISIBLE : View.GONE);
            reject.setVisibility(pending ? View.VISIBLE : View.GONE);
            status.setVisibility(pending ? View.GONE : View.VISIBLE);
            // Any status other than APPROVED reads as rejected; for PENDING_APPROVAL the text is
            // hidden anyway.
            status.setText(info.getStatus() == GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED
                    ? R.string.rce_group_join_approved : R.string.rce_group_join_rejected);
            // Listeners are set again on every bind so a recycled row acts on the request it shows
            // now.
            approve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decide(info, true);
                }
            });
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decide(info, false);
                }
            });
            return row;
        }
    }
}

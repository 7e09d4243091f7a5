/*
 * RecyclerView adapter that lists group members in single-choice or multi-choice mode. In single
 * choice, a tapped row reports the member id to the click listener, and the group's manager gets
 * an admin tag. In multi choice, a checkbox image reflects the status from the check-status
 * provider. A tap then reports the member id and whether it was checked to the check listener. The
 * caller must set the member list, and the group info before any row is bound, since update reads
 * mGroupInfo. Neither setter calls notifyDataSetChanged.
 */
package cn.rongcloud.rce.ui.group.search.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class GroupMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ChoiceMode {
        SINGLE_CHOICE,
        MULTI_CHOICE
    }

    private List<GroupMemberInfo> groupMemberInfos;
    private OnGroupMemberItemClickListener onGroupMemberItemClickListener;
    private OnGroupMemberItemCheckListener onGroupMemberItemCheckListener;
    private GroupMemberCheckStatusProvider groupMemberCheckStatusProvider;
    /**
     * The mode is copied into each view holder when it is created, so it must be set before the
     * list is first laid out; changing it later does not change holders that already exist.
     */
    private ChoiceMode choiceChoiceMode = ChoiceMode.SINGLE_CHOICE;
    private GroupInfo mGroupInfo;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_fragment_group_member_item, parent, false);
        // Every row uses one layout, and the holder hides or shows the checkbox once, here, based
        // on the mode.
        return new GroupMemberItemViewHolder(itemView,choiceChoiceMode);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupMemberItemViewHolder) holder).update(groupMemberInfos.get(position));
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet shows as an empty list rather than failing.
        return groupMemberInfos == null ? 0 : groupMemberInfos.size();
    }

    public void setOnGroupMemberItemCheckListener(OnGroupMemberItemCheckListener listener) {
        onGroupMemberItemCheckListener = listener;
    }

    public void setOnGroupMemberItemClickListener(OnGroupMemberItemClickListener listener) {
        onGroupMemberItemClickListener = listener;
    }

    public void setGroupMemberInfos(List<GroupMemberInfo> groupMemberInfos) {
        // Only the reference is stored; callers must notify the adapter themselves after changing
        // it.
        this.groupMemberInfos = groupMemberInfos;
    }

    public List<GroupMemberInfo> getGroupMemberInfos() {
        return groupMemberInfos;
    }

    public void setChoiceChoiceMode(ChoiceMode choiceChoiceMode) {
        this.choiceChoiceMode = choiceChoiceMode;
    }

    public void setGroupMemberCheckStatusProvider(GroupMemberCheckStatusProvider provider) {
        this.groupMemberCheckStatusProvider = provider;
    }

    public void setGroupInfo(GroupInfo groupInfo){
        mGroupInfo = groupInfo;
    }

    private class GroupMemberItemViewHolder extends RecyclerView.ViewHolder {
        ChoiceMode choiceMode;
        ImageView statusCheckBox;
        AsyncImageView portraitImageView;
        TextView nameTextView;
        TextView adminTextView;

        public GroupMemberItemViewHolder(View itemView, ChoiceMode mode) {
            super(itemView);
            this.choiceMode = mode;
            statusCheckBox = itemView.findViewById(R.id.rce_checkbox);
            portraitImageView = itemView.findViewById(R.id.rce_portrait);
            nameTextView = itemView.findViewById(R.id.rce_title);
            adminTextView = itemView.findViewById(R.id.rce_group_search_admin_tag);
            if (mode == ChoiceMode.SINGLE_CHOICE) {
                statusCheckBox.setVisibility(View.GONE);
            } else {
                statusCheckBox.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row whose item was just removed but not yet re-laid-out reports
                    // NO_POSITION, and such taps are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    GroupMemberInfo memberInfo = groupMemberInfos.get(position);
                    if (choiceMode == ChoiceMode.SINGLE_CHOICE && onGroupMemberItemClickListener != null) {
                        onGroupMemberItemClickListener.onGroupMemberItemClick(memberInfo.getMemberId());
                    } else if (choiceMode == ChoiceMode.MULTI_CHOICE && onGroupMemberItemCheckListener != null) {
                        // Multi-choice taps rely on the status provider being set; only the check
                        // listener is null-checked.
                        CheckStatus status = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(memberInfo.getMemberId());
                        // Only CHECKED maps to true; UNCHECKED, UN_CHECKABLE or any other status
                        // is passed as false, and the listener decides what to do.
                        boolean oldStatus = status == CheckStatus.CHECKED ? true : false;
                        onGroupMemberItemCheckListener.onGroupMemberItemCheck(memberInfo.getMemberId(), oldStatus);
                    }
                }
            });
        }

        void update(GroupMemberInfo member) {
            nameTextView.setText(member.getName());

            // The admin tag shows only in single-choice mode and only on the row whose member id
            // equals the group's manager id; for example, a manager id "u1" tags just the row for
            // member "u1".
            if (member.getMemberId().equals(mGroupInfo.getManagerId()) && choiceMode == ChoiceMode.SINGLE_CHOICE){
                adminTextView.setVisibility(View.VISIBLE);
            } else {
                adminTextView.setVisibility(View.GONE);
            }

            // With no portrait URL, the avatar is built from the member id and name instead of
            // being loaded from a URL.
            if (TextUtils.isEmpty(member.getPortraitUrl())) {
                portraitImageView.setAvatar(member.getMemberId(), member.getName(), R.drawable.rce_default_portrait);
            } else {
                portraitImageView.setAvatar(member.getPortraitUrl(), R.drawable.rce_default_portrait);
            }
            // Checkbox images are only set in multi-choice mode, where the checkbox is visible:
            // gray for UN_CHECKABLE, filled for CHECKED, empty for anything else.
            if (choiceMode == ChoiceMode.MULTI_CHOICE) {
                CheckStatus status = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(member.getMemberId());
                if (status == CheckStatus.UN_CHECKABLE) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                } else if (status == CheckStatus.CHECKED) {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    statusCheckBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            }
        }
    }
}

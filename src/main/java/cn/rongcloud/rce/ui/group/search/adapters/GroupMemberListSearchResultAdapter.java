/*
 * RecyclerView adapter for group-member search results (SearchStaffInfo). It uses the same row
 * layout as the full member list, and supports the same single-choice and multi-choice modes. Each
 * row shows a display name with the matched span styled, an avatar, and in multi choice a checkbox
 * drawn from the check-status provider. A tap reports the staff id to the click listener in single
 * choice. In multi choice it reports the id and its prior checked state to the check listener.
 * setData stores the list without notifying the adapter.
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
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.searchx.common.StyledTextView;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class GroupMemberListSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum ChoiceMode {
        SINGLE_CHOICE,
        MULTI_CHOICE
    }

    private List<SearchStaffInfo> groupMemberInfos;
    private OnGroupMemberItemClickListener onGroupMemberItemClickListener;
    private OnGroupMemberItemCheckListener onGroupMemberItemCheckListener;
    private GroupMemberCheckStatusProvider groupMemberCheckStatusProvider;
    /**
     * The mode is captured by each holder when it is created, so set it before rows are first
     * created.
     */
    private ChoiceMode choiceChoiceMode = ChoiceMode.SINGLE_CHOICE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_fragment_group_member_item, parent, false);
        // The holder fixes the checkbox visibility from the mode once; rebinding does not change
        // it.
        return new GroupMemberSearchResultItemViewHolder(itemView, choiceChoiceMode);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupMemberSearchResultItemViewHolder) holder).update(groupMemberInfos.get(position));
    }

    @Override
    public int getItemCount() {
        // No results set yet means no rows.
        return groupMemberInfos == null ? 0 : groupMemberInfos.size();
    }

    public void setOnGroupMemberItemCheckListener(OnGroupMemberItemCheckListener listener) {
        onGroupMemberItemCheckListener = listener;
    }

    public void setOnGroupMemberItemClickListener(OnGroupMemberItemClickListener listener) {
        onGroupMemberItemClickListener = listener;
    }

    public void setData(List<SearchStaffInfo> groupMemberInfos) {
        this.groupMemberInfos = groupMemberInfos;
    }

    public void setChoiceChoiceMode(ChoiceMode choiceChoiceMode) {
        this.choiceChoiceMode = choiceChoiceMode;
    }

    public void setGroupMemberCheckStatusProvider(GroupMemberCheckStatusProvider provider) {
        this.groupMemberCheckStatusProvider = provider;
    }

    private class GroupMemberSearchResultItemViewHolder extends RecyclerView.ViewHolder {
        ChoiceMode choiceMode;
        ImageView statusCheckBox;
        AsyncImageView portraitImageView;
        StyledTextView nameTextView;
        TextView adminTextView;

        public GroupMemberSearchResultItemViewHolder(View itemView, ChoiceMode mode) {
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
                    // The row's layout position indexes straight into the current results list.
                    SearchStaffInfo info = groupMemberInfos.get(getLayoutPosition());
                    if (choiceMode == ChoiceMode.SINGLE_CHOICE && onGroupMemberItemClickListener != null) {
                        onGroupMemberItemClickListener.onGroupMemberItemClick(info.getId());
                    } else if (choiceMode == ChoiceMode.MULTI_CHOICE && onGroupMemberItemCheckListener != null) {
                        // In multi choice, the status provider must be set, because only the
                        // listener is checked for null here.
                        CheckStatus status = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(info.getId());
                        // Only CHECKED counts as previously checked; UN_CHECKABLE is reported as
                        // false like UNCHECKED.
                        boolean oldStatus = status == CheckStatus.CHECKED ? true : false;
                        onGroupMemberItemCheckListener.onGroupMemberItemCheck(info.getId(), oldStatus);
                    }
                }
            });
        }

        void update(SearchStaffInfo staff) {
            String name;
            int start, end;
            // A non-negative alias match start means the query hit the alias. The row then shows
            // "alias(name)", and since the alias begins the string, the alias offsets still point
            // at the right characters. For example, alias "Tom" with match 0..3 on "Tom(Thomas)"
            // styles "Tom".
            if (staff.getAliasMatchStart() >= 0) {
                start = staff.getAliasMatchStart();
                end = staff.getAliasMatchEnd();
                name = staff.getAlias() + "(" + staff.getName() + ")";
            } else {
                // When the alias did not match, the plain name is shown with the name-match
                // offsets.
                name = staff.getName();
                start = staff.getNameMatchStart();
                end = staff.getNameMatchEnd();
            }
            // StyledTextView styles the range from start to end within the display name to show
            // the search hit.
            nameTextView.setTextAndStyle(name, start, end);
            // An empty portrait URL falls back to an avatar generated from the staff id and name.
            if (TextUtils.isEmpty(staff.getPortraitUrl())) {
                portraitImageView.setAvatar(staff.getId(), staff.getName(), R.drawable.rce_default_portrait);
            } else {
                portraitImageView.setAvatar(staff.getPortraitUrl(), R.drawable.rce_default_portrait);
            }
            if (choiceMode == ChoiceMode.MULTI_CHOICE) {
                // Checkbox images are only set in multi-choice mode: gray for UN_CHECKABLE, filled
                // for CHECKED, empty otherwise.
                CheckStatus status = groupMemberCheckStatusProvider.getGroupMemberCheckStatus(staff.getId());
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

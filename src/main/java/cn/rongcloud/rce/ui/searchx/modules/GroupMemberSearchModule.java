/*
 * Searches the members of one group by keyword, leaves out the current user, and shows each member
 * with the matched part of the alias or name highlighted. Each row also shows an admin tag when
 * the member is the group's admin. The group id and admin id are set through the setters; search
 * uses the group id and binding compares against the admin id. A tap goes to the result-click
 * listener if one is set, otherwise it opens the member's contact detail.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import java.util.Iterator;
import java.util.List;

public class GroupMemberSearchModule extends SimpleSearchModule<SearchStaffInfo> {

    /**
     * Group whose members are searched; null until setGroupId is called.
     */
    private String groupId;
    /**
     * Staff id compared with each row to decide whether the admin tag is shown.
     */
    private String groupAdminId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupAdminId(String adminId) {
        groupAdminId = adminId;
    }

    @Override
    public void search(final String keyword) {
        UserTask.getInstance().searchStaffFromGroup(keyword, groupId, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> searchStaffInfos) {
                Iterator<SearchStaffInfo> iterator = searchStaffInfos.iterator();
                while (iterator.hasNext()) {
                    // Drops the current user by comparing each staff id with the cached own user
                    // id; removal goes through the iterator so the list can be changed while it is
                    // walked.
                    if (iterator.next().getId().equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) {
                        iterator.remove();
                    }
                }
                // The same list, now without the current user, is reported as this module's
                // results.
                searchManager.onModuleSearchComplete(GroupMemberSearchModule.this, keyword, searchStaffInfos);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_group_member_category);
    }

    @Override
    public int getItemViewType(SearchStaffInfo searchResultItem) {
        return R.layout.rce_searchx_fragment_group_member_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemLayoutView) {
        // Rows are created with the detail line hidden.
        return new GroupMemberSearchItemViewHolder(itemLayoutView, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo searchStaffInfo) {
        ((GroupMemberSearchItemViewHolder) viewHolder).update(searchStaffInfo);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo searchResultItem) {
        // A registered listener takes the click instead of the contact detail page.
        if (onSearchResultItemClickListener != null) {
            onSearchResultItemClickListener.onResultItemClick(searchResultItem);
            return;
        }
        // 查看详细信息时使用
        String staffId = searchResultItem.getId();
        JumpRContactDetailUtils.JumpRContactDetail(staffId);
    }

    private class GroupMemberSearchItemViewHolder extends BaseResultItemViewHolder<SearchStaffInfo> {

        private TextView groupAdminTextView;

        public GroupMemberSearchItemViewHolder(View itemView, boolean showDetail) {
            super(itemView, showDetail);
            groupAdminTextView = (TextView) itemView.findViewById(R.id.rce_group_search_admin_tag);
        }

        @Override
        public void update(SearchStaffInfo item) {
            // Without a portrait URL the avatar is set from the member's id and name; both paths
            // pass the default portrait drawable.
            if (TextUtils.isEmpty(item.getPortraitUrl()))
                portrait.setAvatar(item.getId(), item.getName(), R.drawable.rc_default_portrait);
            else
                portrait.setAvatar(item.getPortraitUrl(), R.drawable.rc_default_portrait);
            int matchStart = -1, matchEnd = -1;
            String titleStr = null;
            // An alias match takes priority and the title becomes "alias(name)"; the alias range
            // still lines up because the alias starts the title, for example alias "Tom" matched
            // at 0 to 3 highlights "Tom" in "Tom(Li Ming)".
            if (item.getAliasMatchStart() >= 0) {
                matchStart = item.getAliasMatchStart();
                matchEnd = item.getAliasMatchEnd();
                titleStr = item.getAlias() + "(" + item.getName() + ")";
            } else {
                titleStr = item.getName();
                matchStart = item.getNameMatchStart();
                matchEnd = item.getNameMatchEnd();
            }
            // A start of -1 means no match, so the title is set without a highlight.
            if (matchStart > -1) {
                title.setTextAndStyle(titleStr, matchStart, matchEnd);
            } else {
                title.setText(titleStr);
            }

            // The tag shows only when an admin id is set and equals this member's id; the else
            // branch hides it again on reused rows.
            if (!TextUtils.isEmpty(groupAdminId) && groupAdminId.equals(item.getId())) {
                groupAdminTextView.setVisibility(View.VISIBLE);
            } else {
                groupAdminTextView.setVisibility(View.GONE);
            }
        }
    }
}

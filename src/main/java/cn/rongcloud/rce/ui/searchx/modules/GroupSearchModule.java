/*
 * Supplies the group category of search results. search asks GroupTask.searchGroupFromDb for
 * matches and hands them to the shared searchManager. Each row shows the group name with its
 * member count, the matched members when the name itself did not match, a tag for non-custom group
 * types, and a portrait. Clicking a row opens a group conversation. The base class inflates the
 * layout id returned by getItemViewType, and onCreateViewHolder(View) wraps the result.
 */
package cn.rongcloud.rce.ui.searchx.modules;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.viewHolder.BaseResultItemViewHolder;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 搜索群组的模块
 */
public class GroupSearchModule extends SimpleSearchModule<SearchGroupInfo> {

    @Override
    public void search(final String keyword) {
        // The keyword is captured so the results are reported together with the keyword that
        // produced them.
        GroupTask.getInstance().searchGroupFromDb(keyword, false, new SimpleResultCallback<List<SearchGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchGroupInfo> data) {
                searchManager.onModuleSearchComplete(GroupSearchModule.this, keyword, data);
            }
        });
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.rce_search_group_category);
    }

    @Override
    public int getItemViewType(SearchGroupInfo resultItem) {
        // Every group row uses one layout, and its id doubles as the view type that
        // SimpleSearchModule inflates.
        return R.layout.rce_searchx_group_result_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View rootView) {
        // true turns on the detail line, which update fills with the matched members.
        return new GroupItemViewHolder(rootView,true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, SearchGroupInfo resultItem) {
        ((GroupItemViewHolder) holder).update(resultItem);
    }

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchGroupInfo resultItem) {
        // Opens a GROUP conversation, passing the group id and name.
        IMTask.IMKitApi.startConversation(context, Conversation.ConversationType.GROUP,
                resultItem.getId(), resultItem.getGroupName());
    }

    @Override
    public int getPriority() {
        // The priority is fixed at 700, below the organization module's 800 and the position
        // module's 900.
        return 700;
    }

    /**
     * 群组的搜索显示布局
     */
    private static class GroupItemViewHolder extends BaseResultItemViewHolder<SearchGroupInfo> {
        private TextView groupTypeTextView;
        /**
         * Holds the id of the group last bound through setGroupPortraitUrl, so an async portrait
         * result for an earlier group can be recognised and ignored.
         */
        private String boundGroupId;

        public GroupItemViewHolder(View itemView,boolean showDetail) {
            super(itemView,showDetail);
            this.groupTypeTextView = (TextView) itemView.findViewById(R.id.iv_group_type);
        }

        @Override
        public void update(SearchGroupInfo resultItem) {
            Context context = title.getContext();
            // The title reads name(count); for example, Sales with 12 members gives Sales(12). The
            // name comes first, so the name match offsets still point into it.
            String groupTitle = resultItem.getGroupName() + "(" + resultItem.getMemberCnt() + ")";
            title.setTextAndStyle(groupTitle, resultItem.getGroupNameMatchStart(), resultItem.getGroupNameMatchEnd());
            List<SearchStaffInfo> memberList = resultItem.getMatchMemberList();
            // Members are listed only when the group name did not match (start -1) and at least
            // one member matched; otherwise the detail line is hidden.
            if (resultItem.getGroupNameMatchStart() == -1 && memberList != null && !memberList.isEmpty()) {
                // Starts with the rce_search_contains text, and each listed member is followed by
                // 、.
                SpannableStringBuilder memberBuilder = new SpannableStringBuilder(context.getResources().getString(R.string.rce_search_contains));
                for (SearchStaffInfo member : memberList) {
                    // The alias wins over the name: a member with a non-empty alias is shown by
                    // alias only.
                    if (!TextUtils.isEmpty(member.getAlias())) {
                        // If both alias offsets are non-negative, [start, end) is highlighted. A
                        // start of -2 appends the alias without highlight. Any other value leaves
                        // this member out.
                        if (member.getAliasMatchStart() >= 0 && member.getAliasMatchEnd() >= 0) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(member.getAlias());
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)), member.getAliasMatchStart(), member.getAliasMatchEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            memberBuilder.append(builder).append("、");
                        } else if (member.getAliasMatchStart() == -2) {
                            memberBuilder.append(member.getAlias()).append("、");
                        }
                    } else if (!TextUtils.isEmpty(member.getName())) {
                        // A name match gets highlighted; otherwise the name is added plain.
                        if (member.getNameMatchStart() >= 0 && member.getNameMatchEnd() >= 0) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(member.getName());
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rce_search_highlight)), member.getNameMatchStart(), member.getNameMatchEnd(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            memberBuilder.append(builder).append("、");
                        } else {
                            memberBuilder.append(member.getName()).append("、");
                        }
                    }
                }
                SpannableStringBuilder builder = memberBuilder;
                // Drops the last character, which is the trailing 、 once any member was appended;
                // for example, prefix + A、B、 becomes prefix + A、B.
                if (memberBuilder.length() > 1) {
                    builder = memberBuilder.delete(memberBuilder.length() - 1, memberBuilder.length());
                }
                detail.setVisibility(View.VISIBLE);
                detail.setText(builder);
            } else {
                detail.setVisibility(View.GONE);
            }
            GroupInfo.GroupType type = GroupInfo.GroupType.valueOf(resultItem.getType());
            // A CUSTOM type hides the tag view; DEPARTMENT, COMPANY and ALL each get their own tag
            // string.
            if (type != null && !type.equals(GroupInfo.GroupType.CUSTOM)) {
                groupTypeTextView.setVisibility(View.VISIBLE);
                if (type.equals(GroupInfo.GroupType.DEPARTMENT)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_department);
                } else if (type.equals(GroupInfo.GroupType.COMPANY)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_company);
                } else if (type.equals(GroupInfo.GroupType.ALL)) {
                    groupTypeTextView.setText(R.string.rce_group_tag_all);
                }
            } else {
                groupTypeTextView.setVisibility(View.GONE);
            }
            setGroupPortraitUrl(resultItem.getId(), resultItem.getGroupPortraitUrl(), portrait);
        }

        protected void setGroupPortraitUrl(final String groupId, final String groupPortraitFileName, final AsyncImageView portraitView) {
            // Set before any request, so binding another group overwrites it and a pending
            // callback for this group is dropped.
            boundGroupId = groupId;
            // An existing portrait is shown at once by parsing its file name as a Uri; otherwise
            // one is generated asynchronously.
            if (GroupTask.getInstance().isGroupPortraitExist(groupPortraitFileName)) {
                portraitView.setAvatar(Uri.parse(groupPortraitFileName));
            } else {
                GroupTask.getInstance().generateAndRefreshGroupPortrait(groupId, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri portraitUri) {
                        // Returns without touching the view if the holder has since been bound to
                        // a different group.
                        if (!TextUtils.equals(groupId, boundGroupId)) {
                            return;
                        }
                        portraitView.setAvatar(portraitUri);
                    }
                });
            }
        }
    }
}

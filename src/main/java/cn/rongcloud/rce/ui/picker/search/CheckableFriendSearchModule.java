/*
 * Friend section of the checkable search screen. It searches friends by name and hands the matches
 * to the search manager under the friends category title. Matches are bound with checkable staff
 * rows whose detail step is emptied.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;

import java.util.List;

public class CheckableFriendSearchModule extends CheckableStaffSearchModule {

    @Override
    public void search(final String keyword) {
        // keyword is final so the callback reports the results together with the query that
        // produced them, even if a newer search has started since.
        FriendTask.getInstance().searchFriendsWithName(keyword, new SimpleResultCallback<List<SearchStaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<SearchStaffInfo> staffInfoList) {
                searchManager.onModuleSearchComplete(CheckableFriendSearchModule.this, keyword, staffInfoList);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, SearchStaffInfo defaultStaffInfo) {
        CheckableFriendViewHolder holder = (CheckableFriendViewHolder) viewHolder;
        holder.update(defaultStaffInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new CheckableFriendViewHolder(view);
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getResources().getString(R.string.rce_contact_my_friends);
    }

    @SuppressWarnings("WeakerAccess")
    protected class CheckableFriendViewHolder extends CheckableStaffItemViewHolder {

        public CheckableFriendViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateDetail(SearchStaffInfo staffInfo) {
            // 好友部分不展示 detail
        }
    }
}

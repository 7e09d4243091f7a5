/*
 * A group-member search module whose item click returns the chosen member straight to the caller.
 * After the base click handling runs, it puts the member into a UserInfo, marks the result as not
 * "all members", sets RESULT_OK on the hosting activity and finishes it.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.modules.GroupMemberSearchModule;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.UserInfo;

/**
 * 点击成员直接返回
 */

public class GroupMentionMemberSearchModule extends GroupMemberSearchModule {

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchStaffInfo searchStaffInfo) {
        // The base click handling runs first, and then the activity is finished.
        super.onItemClick(context, backStackManager, searchStaffInfo);
        final UserInfo mSelectedUser =  new UserInfo(searchStaffInfo.getId(),
                searchStaffInfo.getName(), Uri.parse(searchStaffInfo.getPortraitUrl()));
        Intent intent = new Intent();
        // False tells the receiver that one specific member was chosen, not everyone.
        intent.putExtra(Const.ALL_MEMBER, false);
        intent.putExtra(Const.USER_INFO, mSelectedUser);
        // A null context skips returning a result. A context that is not a FragmentActivity throws
        // ClassCastException at the cast.
        if(context != null) {
            ((FragmentActivity) context).setResult(FragmentActivity.RESULT_OK, intent);
            ((FragmentActivity) context).finish();
        }
    }

}

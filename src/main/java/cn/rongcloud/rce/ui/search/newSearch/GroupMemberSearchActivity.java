/*
 * Screen that searches the members of one group and hands the chosen member back to the screen
 * that launched it. The group id and admin id come from the launch intent and go into a
 * group-member search module. This activity registers itself as that module's click listener, so a
 * tapped result ends up in onResultItemClick, which returns it as the activity result.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.searchx.BaseSearchActivity;
import cn.rongcloud.rce.ui.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.rce.ui.searchx.SearchableModule;
import cn.rongcloud.rce.ui.searchx.modules.GroupMemberSearchModule;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imlib.model.UserInfo;

/**
 * 搜索群成员
 */
public class GroupMemberSearchActivity extends BaseSearchActivity implements OnSearchResultItemClickListener{

    private String groupId;
    private String groupAdminId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so both fields are already set before any
        // base-class creation step runs. If an extra is missing, the field is null.
        groupId = getIntent().getStringExtra("groupId");
        groupAdminId = getIntent().getStringExtra("groupAdminId");
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchableModule onResolveSearchableModule() {
        GroupMemberSearchModule groupMemberSearchModule = new GroupMemberSearchModule();
        groupMemberSearchModule.setGroupId(groupId);
        groupMemberSearchModule.setGroupAdminId(groupAdminId);
        // Registering this activity here is what routes a tapped result back to onResultItemClick.
        groupMemberSearchModule.setOnSearchResultItemClickListener(this);
        return groupMemberSearchModule;
    }

    @Override
    public void onResultItemClick(Object item) {
        Intent intent = new Intent();
        // Assumes the module only reports SearchStaffInfo items. Any other type throws
        // ClassCastException.
        SearchStaffInfo searchStaffInfo = (SearchStaffInfo) item;
        UserInfo userInfo = new UserInfo(searchStaffInfo.getId(),
                searchStaffInfo.getName(), Uri.parse(searchStaffInfo.getPortraitUrl()));
        intent.putExtra(Const.USER_INFO, userInfo);
        // The caller gets RESULT_OK with a UserInfo under Const.USER_INFO, and the screen closes
        // at once.
        setResult(RESULT_OK, intent);
        finish();
    }


}

/*
 * Group-member search used when picking someone to mention. It passes the group id and admin id
 * from the launch intent to a mention-specific module, and that module returns the pick and closes
 * the screen itself.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.ui.searchx.BaseSearchActivity;
import cn.rongcloud.rce.ui.searchx.SearchableModule;
import cn.rongcloud.rce.ui.searchx.modules.GroupMemberSearchModule;

/**
 * 搜索群成员
 */
public class GroupMentionMemberSearchActivity extends BaseSearchActivity{

    private String groupId;
    private String groupAdminId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        groupId = getIntent().getStringExtra("groupId");
        groupAdminId = getIntent().getStringExtra("groupAdminId");
        super.onCreate(savedInstanceState);
    }

    @Override
    public SearchableModule onResolveSearchableModule() {
        // No click listener is set here, because GroupMentionMemberSearchModule.onItemClick sets
        // the result and finishes the hosting activity on its own.
        GroupMemberSearchModule groupMemberSearchModule = new GroupMentionMemberSearchModule();
        groupMemberSearchModule.setGroupId(groupId);
        groupMemberSearchModule.setGroupAdminId(groupAdminId);
        return groupMemberSearchModule;
    }

}

/*
 * Builds the ordered list of modules that the search center searches: staff, then position and
 * organization, then groups, then conversation history. Position and organization are left out for
 * visitor users.
 */
package cn.rongcloud.rce.ui.searchx;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.searchx.modules.ConversationSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.GroupSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.OrganizationSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.PositionSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;

import java.util.ArrayList;
import java.util.List;

public class SearchCenterFragment extends BaseSearchCenterFragment {


    @Override
    protected List<SearchableModule> onResolveSearchableModules() {
        // Modules keep the order in which they are added. A visitor gets three entries (staff,
        // group, conversation) and any other user gets five, so a module's index depends on the
        // user type.
        List<SearchableModule> searchableModules = new ArrayList<>();
        // 联系人
        searchableModules.add(new StaffSearchModule());
        // 职位、组织机构
        if (CacheTask.getInstance().getMyStaffInfo().getUserType() != UserType.VISITOR) {
            searchableModules.add(new PositionSearchModule());
            searchableModules.add(new OrganizationSearchModule());
        }
        // 群聊
        searchableModules.add(new GroupSearchModule());
        // 聊天记录
        searchableModules.add(new ConversationSearchModule());

        return searchableModules;
    }

}

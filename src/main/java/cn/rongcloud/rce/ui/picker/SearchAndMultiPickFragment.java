/*
 * Search screen for picking several people. It searches staff with checkable results and, for
 * users who are not visitors, also positions and organizations. The staff module is kept in a
 * field because it also supplies the search hint.
 */
package cn.rongcloud.rce.ui.picker;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.picker.search.CheckableOrganizationSearchModule;
import cn.rongcloud.rce.ui.picker.search.CheckablePositionSearchModule;
import cn.rongcloud.rce.ui.picker.search.CheckableStaffSearchModule;
import cn.rongcloud.rce.ui.searchx.BaseSearchCenterFragment;
import cn.rongcloud.rce.ui.searchx.SearchableModule;

import java.util.ArrayList;
import java.util.List;

public class SearchAndMultiPickFragment extends BaseSearchCenterFragment {
    private CheckableStaffSearchModule checkableStaffSearchModule = new CheckableStaffSearchModule();

    protected void init() {
        super.init();
    }

    protected List<SearchableModule> onResolveSearchableModules() {
        List<SearchableModule> mCheckedModules = new ArrayList<>();
        mCheckedModules.add(checkableStaffSearchModule);
        // Visitors get staff search only; modules are returned in the order they are added here.
        if (CacheTask.getInstance().getMyStaffInfo().getUserType() != UserType.VISITOR) {
           mCheckedModules. add(new CheckablePositionSearchModule());
            mCheckedModules.add(new CheckableOrganizationSearchModule());
        }

        return mCheckedModules;
    }

    protected SearchableModule onResolveDefaultSearchModule() {
        // Returns null, so no default search module is set.
        return null;
    }

    public String searchHint() {
        return checkableStaffSearchModule.getHint(getActivity());
    }

}

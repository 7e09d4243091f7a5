/*
 * Search screen for picking one staff member. Staff and position search results report taps back
 * to this fragment, which forwards a tapped staff entry's id to the OnStaffItemClickListener set
 * from outside. The organization module is given that listener directly. Visitors get staff search
 * only. The listener must be set before the modules are resolved and before any staff result is
 * tapped, since onResultItemClick calls it without a null check.
 */
package cn.rongcloud.rce.ui.picker;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.picker.search.CheckableSinglePickOrganizationSearchModule;
import cn.rongcloud.rce.ui.searchx.BaseSearchCenterFragment;
import cn.rongcloud.rce.ui.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.rce.ui.searchx.SearchableModule;
import cn.rongcloud.rce.ui.searchx.modules.PositionSearchModule;
import cn.rongcloud.rce.ui.searchx.modules.SinglePickStaffSearchModule;

import java.util.ArrayList;
import java.util.List;

public class SearchAndSinglePickFragment extends BaseSearchCenterFragment implements OnSearchResultItemClickListener {


    private SinglePickStaffSearchModule staffSearchModule = new SinglePickStaffSearchModule();

    private OnStaffItemClickListener onStaffItemClickListener;

    protected List<SearchableModule> onResolveSearchableModules() {
        staffSearchModule.setOnSearchResultItemClickListener(this);
        PositionSearchModule positionSearchModule = new PositionSearchModule();
        CheckableSinglePickOrganizationSearchModule organizationSearchModule = new CheckableSinglePickOrganizationSearchModule();
        positionSearchModule.setOnSearchResultItemClickListener(this);
        // Receives the listener held at this moment; a later setOnStaffItemClickListener call does
        // not reach this module instance.
        organizationSearchModule.setOnStaffItemClickListener(onStaffItemClickListener);
        List<SearchableModule> mModules = new ArrayList<>();
        mModules.add(staffSearchModule);
        if (CacheTask.getInstance().getMyStaffInfo().getUserType() != UserType.VISITOR) {
            mModules.add(positionSearchModule);
            mModules.add(organizationSearchModule);
        }
        return mModules;
    }

    protected SearchableModule onResolveDefaultSearchModule() {
        return null;
    }

    public String searchHint() {
        return getString(R.string.search_menu_title);
    }

    @Override
    public void onResultItemClick(Object item) {
        // Only SearchStaffInfo items are forwarded, by id; items of any other type are ignored.
        if (item instanceof SearchStaffInfo) {
            SearchStaffInfo searchStaffInfo = (SearchStaffInfo) item;
            onStaffItemClickListener.onStaffItemClick(searchStaffInfo.getId());
        }
    }

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }
}

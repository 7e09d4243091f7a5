/*
 * Staff search screen that gives BaseSearchFragment a single StaffSearchModule. When a staff click
 * listener is set, tapping a result forwards that staff member's ID to it.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.searchx.BaseSearchFragment;
import cn.rongcloud.rce.ui.searchx.OnSearchResultItemClickListener;
import cn.rongcloud.rce.ui.searchx.SearchableModule;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;

import java.util.ArrayList;
import java.util.List;

public class StaffSearchFragment extends BaseSearchFragment {
    private OnStaffItemClickListener onStaffItemClickListener;

    /**
     * Set this before onResolveSearchableModules runs, because the listener is captured when the
     * module is built.
     */
    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener) {
        this.onStaffItemClickListener = onStaffItemClickListener;
    }

    @Override
    public List<SearchableModule> onResolveSearchableModules() {
        StaffSearchModule module = new StaffSearchModule();
        // Without a listener, no result click listener is set on the module.
        if (onStaffItemClickListener != null) {
            module.setOnSearchResultItemClickListener(new OnSearchResultItemClickListener<SearchStaffInfo>() {
                @Override
                public void onResultItemClick(SearchStaffInfo staffInfo) {
                    // Only the result's ID is passed on, not the whole SearchStaffInfo.
                    onStaffItemClickListener.onStaffItemClick(staffInfo.getId());
                }
            });
        }

        List<SearchableModule> modules = new ArrayList<>();
        modules.add(module);
        return modules;
    }

    @Override
    public String searchHint() {
        return "todo search contact hint";
    }
}

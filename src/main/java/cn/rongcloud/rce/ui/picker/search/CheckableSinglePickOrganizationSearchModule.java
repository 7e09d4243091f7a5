/*
 * Organization search for single picking. Tapping an organization result pushes that
 * organization's member list into the search container. Staff taps in that list come back here and
 * are relayed to the listener set through setOnStaffItemClickListener.
 */
package cn.rongcloud.rce.ui.picker.search;

import android.content.Context;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.rce.ui.searchx.BackStackManager;
import cn.rongcloud.rce.ui.searchx.modules.OrganizationSearchModule;

public class CheckableSinglePickOrganizationSearchModule extends OrganizationSearchModule implements OnStaffItemClickListener {

    @Override
    public void onItemClick(Context context, BackStackManager backStackManager, SearchOrganizationInfo item) {
        OrganizationMemberFragment fragment = OrganizationMemberFragment.newFragment(item.getId(),false);
        fragment.setOnStaffItemClickListener(this);
        // The member fragment goes onto the back stack under the tag "organizationPick", so it can
        // be popped back to the search results.
        backStackManager.push(R.id.searchFragmentContainer, fragment, "organizationPick");
    }

    @Override
    public void onStaffItemClick(String staffId) {
        // The relay dereferences the field directly, so setOnStaffItemClickListener must have been
        // called before any staff in the pushed list is tapped.
        onStaffItemClickListener.onStaffItemClick(staffId);
    }

    private OnStaffItemClickListener onStaffItemClickListener;

    public void setOnStaffItemClickListener(OnStaffItemClickListener onStaffItemClickListener){
        this.onStaffItemClickListener = onStaffItemClickListener;
    }
}

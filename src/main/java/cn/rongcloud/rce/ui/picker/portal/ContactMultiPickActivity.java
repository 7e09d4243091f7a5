/*
 * Runs the multi-select contact picker. It starts with ContactMultiPickFragment, and as the user
 * drills into a department, other companies or friends, it stacks the matching pick fragment over
 * it in containerViewId with a back-stack entry, so Back returns to the previous level. The search
 * fragment it offers depends on which fragment is on top. On confirm it hands the checked user ids
 * to the caller as the pickedIds extra.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.portal.FriendSearchFragment;
import cn.rongcloud.rce.ui.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.picker.SearchAndMultiPickFragment;
import cn.rongcloud.rce.ui.picker.organization.OrganizationMemberPickFragment;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactMultiPickActivity extends BasePickActivity {

    @Override
    protected Fragment onResolvePickFragment() {
        return new ContactMultiPickFragment();
    }

    public void onOrganizationItemClick(String organizationId) {
        OrganizationMemberPickFragment organizationMemberPickFragment = OrganizationMemberPickFragment.newFragment
                (organizationId, true);
        // add rather than replace keeps the lower fragment under the new one.
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it being lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().add
                (containerViewId, organizationMemberPickFragment).addToBackStack
                ("organizationMemberPick").commitAllowingStateLoss();
    }

    public void onOtherCompanyItemClick() {
        OtherCompanyFragment otherCompanyFragment = OtherCompanyFragment.newInstance(true);
        // A department picked inside another company goes through the same drill-down as a
        // department on the top page.
        otherCompanyFragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String departID, String departName) {
                ContactMultiPickActivity.this.onOrganizationItemClick(departID);
            }
        });
        getSupportFragmentManager().beginTransaction().add
                (containerViewId, otherCompanyFragment).addToBackStack
                ("otherCompanyFragment").commitAllowingStateLoss();
    }

    public void onMyFriendItemClick() {
        FriendListMultiPickFragment friendListMultiPickFragment = new FriendListMultiPickFragment();
        getSupportFragmentManager().beginTransaction().add(containerViewId, friendListMultiPickFragment)
                .addToBackStack("friendListMultiPickFragment").commitAllowingStateLoss();
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // Decides by the fragment currently in R.id.container: a friend list on top gets friend
        // search, and any other level gets the general search-and-pick fragment.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof FriendListMultiPickFragment) {
            return (T) new FriendSearchFragment();
        } else {
            return (T) new SearchAndMultiPickFragment();
        }

    }

    @Override
    protected void onClickConfirmButton(List<String> checkedUserIds) {
        Intent intent = new Intent();
        // The cast requires the list passed in to really be an ArrayList, otherwise it throws
        // ClassCastException. This method only sets the result and does not itself finish the
        // activity.
        intent.putStringArrayListExtra("pickedIds", ((ArrayList<String>) checkedUserIds));
        setResult(RESULT_OK, intent);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

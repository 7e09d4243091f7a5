/*
 * Hosts a contact picker for choosing one staff member. It starts from a contact home fragment and
 * pushes organization, other-company and friend lists on top of it as the user drills down. Every
 * pushed list and the search fragment report staff taps back to this activity, so the result is
 * produced in one place. When the activity was launched for a result, a staff tap returns that id
 * under "pickedStaffId" with RESULT_OK and closes the picker.
 */
package cn.rongcloud.rce.ui.picker.portal;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberFragment;
import cn.rongcloud.rce.ui.contactx.portal.OtherCompanyFragment;
import cn.rongcloud.rce.ui.picker.SearchAndSinglePickFragment;
import cn.rongcloud.rce.ui.searchx.BaseSearchableActivity;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;

public class ContactSinglePickActivity extends BaseSearchableActivity implements OnStaffItemClickListener {

    private ContactSinglePickFragment contactFragment;
    private boolean isStartForResult = false;

    @Override
    protected Fragment onResolveContentFragment() {
        // The home fragment is wired to this activity so that staff tapped on the first screen
        // reach onStaffItemClick.
        contactFragment = new ContactSinglePickFragment();
        contactFragment.setOnStaffItemClickListener(this);
        return contactFragment;
    }

    public void onOrganizationItemClick(String organizationId) {
        OrganizationMemberFragment fragment = OrganizationMemberFragment.newFragment(organizationId, true);
        fragment.setOnStaffItemClickListener(this);
        // Uses add rather than replace, so the previous list stays underneath and Back pops to it.
        // The commit is allowed after state is saved, but then the transaction may not survive a
        // restore.
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("organizationMemberPick")
                .commitAllowingStateLoss();
    }

    public void onOtherCompanyItemClick() {
        OtherCompanyFragment fragment = OtherCompanyFragment.newInstance(true);
        // Organizations chosen inside another company go to the same member list that the home
        // screen uses.
        fragment.setOnOrganizationItemClickListener(new OnOrganizationItemClickListener() {
            @Override
            public void onDepartItemClick(String id, String name) {
                ContactSinglePickActivity.this.onOrganizationItemClick(id);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("otherCompanyFragment")
                .commitAllowingStateLoss();
    }

    public void onMyFriendItemClick() {
        FriendListSinglePickFragment fragment = new FriendListSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        getSupportFragmentManager().beginTransaction()
                .add(containerViewId, fragment)
                .addToBackStack("friendPickFragment")
                .commitAllowingStateLoss();
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        SearchAndSinglePickFragment searchFragment = new SearchAndSinglePickFragment();
        searchFragment.setOnStaffItemClickListener(this);
        return (T)searchFragment;
    }

    @Override
    public void onStaffItemClick(String staffId) {
        // 以结果方式启动时，返回选中的员工并结束本界面
        isStartForResult = getCallingActivity() != null;
        if (isStartForResult) {
            Intent intent = new Intent();
            intent.putExtra("pickedStaffId", staffId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

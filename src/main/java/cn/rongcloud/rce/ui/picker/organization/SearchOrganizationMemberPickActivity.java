/*
 * Opens a pick screen rooted at one organization, whose id arrives as an intent extra. The base
 * activity asks this class for its search and pick fragments, and the pick fragment is built from
 * the organization id read in onCreate. The hooks for setting up and shutting down the pick
 * manager and for the confirm button do nothing here. After the base activity builds the screen,
 * the search icon is hidden.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.searchx.SearchCenterFragment;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchOrganizationMemberPickActivity extends BasePickActivity implements View.OnClickListener {

    public static String ORGANIZATION_ID = "organizationId";

    private String defaultOrganizationId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Read before super.onCreate, so defaultOrganizationId is already set if the base class
        // resolves the pick fragment while creating itself.
        defaultOrganizationId = getIntent().getStringExtra(ORGANIZATION_ID);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the lookup happens once the base class has built the
        // screen.
        findViewById(R.id.searchImageView).setVisibility(View.GONE);
    }

    /**
     * The companyId passed here becomes the ORGANIZATION_ID extra that onCreate reads back.
     */
    public static void startSubPickActivity(Context context, String companyId) {
        Intent intent = new Intent(context, SearchOrganizationMemberPickActivity.class);
        intent.putExtra(ORGANIZATION_ID, companyId);
        context.startActivity(intent);
    }

    @Override
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        return (T) new SearchCenterFragment();
    }

    @Override
    protected Fragment onResolvePickFragment() {
        // The true flag is stored by the fragment under showParentOnBackPressed.
        return SearchOrganizationMemberPickFragment.newFragment(defaultOrganizationId, true);
    }

    @Override
    protected void initPickManager(ArrayList<String> initialChecked, List<String> disabled, int maxNumber) {

    }

    @Override
    protected void onPickManagerShutDown() {
    }

    @Override
    protected void onClickConfirmButton(List<String> newPicked) {
    }

    @Override
    public void onBackClick() {
        // Back simply closes this activity.
        finish();
    }
}

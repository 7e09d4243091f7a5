/*
 * Opens the organization member screen for a given organization id, reusing the parent activity
 * and only hiding the action bar's option button.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rongcloud.rce.ui.BaseActivity;

public class SearchedOrganizationMemberActivity extends OrganizationMemberActivity {

    private static final String TAG = "SearchedOrganizationMemberActivity";
    private BaseActivity.ActionBar actionBar;
    public static void start(Context context, String organizationId) {
        Intent intent = new Intent(context, SearchedOrganizationMemberActivity.class);
        // The id is packed under the organizationId key and the activity is launched from the
        // given context.
        intent.putExtra("organizationId", organizationId);
        context.startActivity(intent);
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
        // This runs after the parent has set up the bar, so hiding the option here overrides
        // whatever the parent configured.
        this.actionBar.setOptionVisible(View.GONE);
    }
}

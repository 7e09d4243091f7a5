/*
 * Shows the call log screen. On creation it puts a call log list fragment into the content
 * container and selects the first tab indicator. A click on the create item opens the call contact
 * picker for a result.
 */
package cn.rongcloud.rce.ui.call;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.call.conference.CallContactPickActivity;
import cn.rongcloud.rce.ui.picker.PickManager;

public class CallActivity extends BaseActivity {

    private ViewGroup indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_call);
        indicator = (LinearLayout) findViewById(R.id.ll_tab_indicator);
        CallLogsFragment fragment = new CallLogsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.callLog_content, fragment);
        // Commits even if the activity state was already saved, where a plain commit would throw;
        // the added fragment can then be missing after a restore.
        transaction.commitAllowingStateLoss();
        // Selecting the first indicator child keeps the tabs in step with the log fragment just
        // added.
        indicator.getChildAt(0).setSelected(true);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_call);
    }

    public void onTabIndicatorItemClick(View view) {
        // Only the create item reacts; clicks on any other indicator id do nothing.
        if (view.getId() == R.id.tiiv_call_create) {
            // The picker is started for a result under request code 100 and allows at most
            // CONFERENCE_MAX_PERSON (16) picks.
            CallContactPickActivity.startCallContactPickActivityForResult(
                    this,
                    CallContactPickActivity.class,
                    100, null,
                    null,
                    null,
                    CallConst.CONFERENCE_MAX_PERSON,
                    PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
        }
    }
}

/*
 * Activity that hosts the list of already picked staff, titled with the live count of checked
 * staff. It returns RESULT_OK when the added confirm text is tapped. The ids from the launching
 * intent go to a PickedStaffListFragment, which reloads the checked staff on each resume. It
 * listens to PickManager from onCreate to onDestroy, so the title follows each check change. The
 * lifecycle methods report to AppAspect through join-point descriptions built once in the static
 * block at the end.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.search.PickedRemoveStaffSearchModule;
import cn.rongcloud.rce.ui.searchx.SimpleSearchActivity;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PickedStaffListActivity extends BaseActivity implements View.OnClickListener, PickManager.OnCheckStatusUpdateListener {
    private PickedStaffListFragment fragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // AppAspect is notified before super.onCreate and before the listener is registered.
        JoinPoint point = Factory.makeJP(onCreatePoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
        init();
    }

    private void init(){
        // The "ids" string-list extra from the launching intent seeds the fragment.
        fragment = PickedStaffListFragment.newFragment(getIntent().getStringArrayListExtra("ids"));
        // commitAllowingStateLoss lets the replace go through even after state has been saved, in
        // which case it is not restored later.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        // The built-in option is hidden, and a confirm text is added at the bar's right edge
        // instead.
        actionBar.setOptionVisible(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_actionbar);
        TextView confirmText = new TextView(this);
        confirmText.setOnClickListener(this);

        confirmText.setText(R.string.rce_confirm);
        confirmText.setTextColor(getResources().getColor(R.color.color_primary));
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin comes from a dimension resource, cut to whole pixels by the int cast.
        params.rightMargin = (int)getResources().getDimension(R.dimen.rce_dimen_size_14);
        relativeLayout.addView(confirmText, params);

        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        // Sets the first title; later counts arrive through onCheckStatusUpdate.
        updateActionBar();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onOptionClick() {
        // Opens a search screen that uses the picked-staff removal module.
        SimpleSearchActivity.startSearchActivity(this, PickedRemoveStaffSearchModule.class);
    }

    @Override
    protected void onResume() {
        JoinPoint point = Factory.makeJP(onResumePoint, this, this);
        try {
            super.onResume();
            if (fragment!=null){
                // Reloads on every resume, so removals made on another screen, such as the search
                // screen, show up in the list.
                fragment.loadCheckedStaff();
            }
        }finally {
            // The resume aspect runs in finally, after super.onResume and the reload, even if
            // either throws.
            AppAspect.aspectOf().onActivityOnResumeAfter(point);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm text registers this listener, so any click here confirms; the result
        // carries no data, and the picked ids stay in PickManager.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        JoinPoint point = Factory.makeJP(onDestroyPoint, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(point);
        // Unregisters after the aspect callback and before super.onDestroy.
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroy();
    }

    @Override
    public void onCheckStatusUpdate() {
        updateActionBar();
    }


    private void updateActionBar() {
        // Counts all checked staff in PickManager; for example, 3 ids put 3 into the title format.
        int checkSize = PickManager.getInstance().getCheckedStaffIds().size();
        //活动ActionBar的内容
        actionBar.setTitle(
                String.format(getString(R.string.rce_selected_contacts_count), checkSize));
    }

    /**
     * Static join-point parts used by onCreate, onResume and onDestroy; the static block below
     * fills them when the class loads, before any instance exists.
     */
    private static final JoinPoint.StaticPart onCreatePoint;
    private static final JoinPoint.StaticPart onResumePoint;
    private static final JoinPoint.StaticPart onDestroyPoint;

    static {
        Factory factory = new Factory("PickedStaffListActivity.java", PickedStaffListActivity.class);
        onCreatePoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.picker.organization.PickedStaffListActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 28);
        onResumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume", "cn.rongcloud.rce.ui.picker.organization.PickedStaffListActivity", "", "", "", "void"), 72);
        onDestroyPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.picker.organization.PickedStaffListActivity", "", "", "", "void"), 91);
    }
}

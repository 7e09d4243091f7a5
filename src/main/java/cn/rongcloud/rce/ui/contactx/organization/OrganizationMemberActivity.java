/*
 * Hosts the organization member browser, placing an OrganizationMemberFragment in ll_content for
 * the requested unit, or for the signed-in staff's company when none is given. The standard action
 * bar row is hidden, and a custom title row with its own back and search buttons is shown instead.
 * System back goes to the fragment first, so it climbs the breadcrumb before the activity closes.
 * The action bar title is filled asynchronously from the unit's info.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.searchx.SimpleSearchActivity;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 组织架构中的员工/部门成员列表页面
 */
public class OrganizationMemberActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "organizationMember";

    // onCreate 执行时传给 AppAspect 的切点信息
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;

    static {
        Factory factory = new Factory("OrganizationMemberActivity.java", OrganizationMemberActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 44);
    }

    private RelativeLayout mHeaderBar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect hook runs before super.onCreate, as in the fragment's onCreate.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        String organizationId = this.getIntent().getStringExtra("organizationId");
        // A missing or empty extra falls back to the company id from the cached own staff info.
        if (TextUtils.isEmpty(organizationId)) {
            organizationId = CacheTask.getInstance().getMyStaffInfo().getCompanyId();
        }
        Fragment fragment = OrganizationMemberFragment.newFragment(organizationId, true);
        // replace leaves this one fragment under FRAGMENT_TAG in the container;
        // commitAllowingStateLoss lets the commit go ahead even if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        init(organizationId);
        // Switches from the base action bar to the custom title row; its back button finishes at
        // once, bypassing the fragment's breadcrumb pop.
        findViewById(R.id.action_bar_divider).setVisibility(View.GONE);
        findViewById(R.id.rl_actionbar).setVisibility(View.GONE);
        findViewById(R.id.lx_organization_title).setVisibility(View.VISIBLE);
        findViewById(R.id.comm_btn_search).setVisibility(View.VISIBLE);
        findViewById(R.id.imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.comm_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleSearchActivity.startSearchActivity(OrganizationMemberActivity.this, StaffSearchModule.class);
            }
        });
    }

    /**
     * 打开指定部门/公司的成员列表页面
     */
    public static void start(Context context, String organizationId) {
        // The extra key must match the one read in onCreate; a null or empty id opens the user's
        // own company.
        Intent intent = new Intent(context, OrganizationMemberActivity.class);
        intent.putExtra("organizationId", organizationId);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only a fragment implementing OnBackPressedListener can consume back; when it returns
        // false, as at the root of the path, the default back handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ll_content);
        boolean handled = false;
        if (fragment instanceof OnBackPressedListener) {
            handled = ((OnBackPressedListener)fragment).onBackPressed();
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
        // The option icon is set but hidden; search is reached through comm_btn_search, and
        // onOptionClick opens the same staff search if the option is ever shown.
        this.actionBar.setOptionVisible(View.GONE);
        this.actionBar.setOptionDrawable(ContextCompat.getDrawable(this, R.drawable.rce_ic_nav_option_search));
    }

    @Override
    public void onOptionClick() {
        SimpleSearchActivity.startSearchActivity(this, StaffSearchModule.class);
    }

    private void init(String organizationId) {
        OrganizationTask.getInstance().getOrganizationInfo(organizationId, new SimpleResultCallback<OrganizationMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(OrganizationMemberInfo result) {
                // Same rule as the fragment's getTitle: the root ancestor's name, or the unit's
                // own name when the path is empty or it is an independent company. A null result
                // or null path leaves the title unset.
                if (result != null && result.getPath() != null) {
                    if (result.getPath().isEmpty() || result.getCompanyType() == CompanyType.INDEPENDENT) {
                        actionBar.setTitle(result.getName());
                    } else {
                        OrganizationPathInfo rootPathInfo = result.getPath().get(0);
                        actionBar.setTitle(rootPathInfo.getName());
                    }
                }
            }
        });

    }

}

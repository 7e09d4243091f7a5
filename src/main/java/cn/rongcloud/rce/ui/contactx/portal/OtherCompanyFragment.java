/*
 * Shows the root companies from the local database, leaving out the signed-in staff member's own
 * company, in a RecyclerView backed by an OtherCompanyAdapter that is built in onCreate.
 * onCreateView attaches the adapter, applies an optional watermark background and starts the load;
 * the asynchronous callback filters the list and hands it to the adapter. The fragment listens to
 * its own adapter: a company heading click toggles that company's expansion in place, and a
 * department click goes to an external listener if one is set or otherwise opens
 * OrganizationMemberActivity. Before onCreate does its own work it reports the call to AppAspect.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.ui.contactx.common.OnCompanyCategoryItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.rce.ui.widget.WaterMark;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OtherCompanyFragment extends Fragment implements OnOrganizationItemClickListener,OnCompanyCategoryItemClickListener {
    /**
     * Stores the pick flag in the arguments Bundle, which Android keeps across fragment
     * re-creation, and onCreate reads it back. For example, newInstance(true) makes the adapter
     * run in pick mode.
     */
    public static OtherCompanyFragment newInstance(boolean enablePick) {
        OtherCompanyFragment fragment = new OtherCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enablePick", enablePick);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected RecyclerView recyclerView;
    protected OtherCompanyAdapter adapter;
    /**
     * Optional delegate for department clicks; when it is null, onDepartItemClick falls back to
     * starting OrganizationMemberActivity.
     */
    private OnOrganizationItemClickListener onOrganizationItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reports this onCreate call, with the fragment and the saved state, to AppAspect before
        // the base class runs, using the static join point prepared in the static initializer.
        AppAspect.aspectOf().onFragmentOnCreateBefore(Factory.makeJP(onCreateJoinPoint, this, this,savedInstanceState));
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Stays false when the fragment was created without arguments, for example by the plain
        // constructor rather than newInstance.
        boolean enablePick = false;
        if (bundle != null) {
            enablePick = bundle.getBoolean("enablePick", false);
        }
        // The adapter is built here rather than in onCreateView, so it exists before any view and
        // is reused if the view is re-created. The fragment registers itself as the adapter's
        // handler for both kinds of click.
        adapter = new OtherCompanyAdapter(this, enablePick);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnCompanyCategoryItemClickListener(this);
    }

    /**
     * Set this before a department row is clicked, or that click opens OrganizationMemberActivity
     * instead.
     */
    public void setOnOrganizationItemClickListener(OnOrganizationItemClickListener onOrganizationItemClickListener) {
        this.onOrganizationItemClickListener = onOrganizationItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setWaterMark(view);
        // Loading runs on every view creation, so a re-created view reloads the list from the
        // database.
        loadData();
        return view;
    }

    private void loadData() {
        CompanyTask.getInstance().getAllRootCompaniesFromDb(new SimpleResultCallback<List<CompanyInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<CompanyInfo> result) {
                // The result arrives later on the UI thread; if the fragment has been detached in
                // the meantime, the result is dropped and the adapter is left alone.
                if (!isAdded()) return;
                // Removing through the iterator lets the list shrink during traversal without a
                // ConcurrentModificationException. For example, root companies A, B and C, with B
                // as my company, leave A and C.
                Iterator<CompanyInfo> iterator = result.iterator();
                while (iterator.hasNext()) {
                    //如果给的是其他公司数据，则剔除掉我所在的公司数据
                    if (iterator.next().getId().equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId()))
                        iterator.remove();
                }
                adapter.setData(result);
            }
        });
    }

    /**
     * Only when the watermark feature is enabled does the whole root view get a watermark bitmap
     * as its background.
     */
    private void setWaterMark(View rootView) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(getActivity()).build();
            rootView.setBackground(waterMark.getBitmapDrawable());
        }
    }


    @Override
    public void onCompanyCategoryItemClick(String companyId, boolean isExpand) {
        // isExpand is the new state already computed by the clicked row, so the adapter only
        // applies it.
        adapter.expandCompany(companyId, isExpand);
    }

    @Override
    public void onDepartItemClick(String organizationId, String name) {
        if (onOrganizationItemClickListener != null) {
            onOrganizationItemClickListener.onDepartItemClick(organizationId, name);
        } else {
            Intent intent = new Intent(getActivity(), OrganizationMemberActivity.class);
            intent.putExtra("organizationId", organizationId);
            startActivity(intent);
        }
    }


    /**
     * Static description of onCreate, used to build the runtime join point that is passed to
     * AppAspect.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint;

    static {
        Factory factory = new Factory("OtherCompanyFragment.java", OtherCompanyFragment.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "cn.rongcloud.rce.ui.contactx.portal.OtherCompanyFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 46);
    }
}

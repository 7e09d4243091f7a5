/*
 * Fragment base for the contacts home list. onCreate registers with the event bus and as a
 * star-contact observer, both undone in onDestroy, and obtains the adapter from the subclass.
 * loadData runs when the view is created, on staff or company update events and on star-contact
 * changes. Visitors get only star contacts. Everyone else goes through chained lookups: root
 * companies from the database, to count the other companies, then the main company and the user's
 * memberships under it, in parallel with the star-contact list. A latch counts the two branches so
 * that whichever finishes second calls setData.
 */
package cn.rongcloud.rce.ui.contactx.portal;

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
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class BaseContactFragment extends Fragment implements UserTask.StarContactChangedObserver {
    /**
     * Created in onCreate, before onCreateView attaches it to the RecyclerView and loadData uses
     * it.
     */
    protected BaseContactAdapter adapter;

    protected RecyclerView recyclerView;

    public BaseContactFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes the onEventMainThread methods below receive bus events until
        // onDestroy.
        RongContext.getInstance().getEventBus().register(this);

        UserTask.getInstance().addStarContactChangedObserver(this);

        adapter = onResolveAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_contact_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        setWaterMark(view);
        // Runs on each view creation, so returning to the fragment rebuilds the list from fresh
        // lookups.
        loadData();
        return view;
    }

    private void loadData() {
        //访客特殊处理
        if (UserType.VISITOR.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {
            UserTask.getInstance().getStarContactList(new SimpleResultCallback<List<StaffInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<StaffInfo> starStaffInfos) {
                    adapter.reset();
                    adapter.setOtherData(starStaffInfos);
                }
            });
        } else {
            final String companyId = CacheTask.getInstance().getMyStaffInfo().getCompanyId();

            //组织架构加载之后、常用联系人加载之后 才会去刷新布局
            final CountDownLatch latch = new CountDownLatch(2);

            // One-element array so the nested callbacks can assign the company while the variable
            // stays effectively final. The latch is never awaited; it only counts completions on
            // the UI thread. If either branch never succeeds, setData is not called.
            final CompanyInfo[] mainCompanyInfo = new CompanyInfo[1];
            final List<StaffInfo> starStaffInfos = new ArrayList<>();
            final List<OrganizationMemberInfo> organizationMemberInfos = new ArrayList<>();

            CompanyTask.getInstance().getAllRootCompaniesFromDb(new SimpleResultCallback<List<CompanyInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CompanyInfo> rootCompanyInfos) {

                    // The user's own company is removed, so the remaining size is the
                    // other-companies count. For example, roots of own, A and B give 2.
                    if (rootCompanyInfos != null) {
                        Iterator<CompanyInfo> iterator = rootCompanyInfos.iterator();
                        while (iterator.hasNext()) {
                            CompanyInfo info = iterator.next();
                            if (info.getId().equals(CacheTask.getInstance().getMyStaffInfo().getCompanyId())) {
                                iterator.remove();
                            }
                        }
                    }

                    final int otherCompanyCount = rootCompanyInfos == null ? 0 : rootCompanyInfos.size();
                    // Starts only after the root-company reply, together with the star-contact
                    // request below, so both latch branches depend on that first lookup.
                    CompanyTask.getInstance().getCompanyInfo(companyId, new SimpleResultCallback<CompanyInfo>() {
                        @Override
                        public void onSuccessOnUiThread(CompanyInfo companyInfo) {
                            mainCompanyInfo[0] = companyInfo;
                            OrganizationTask.getInstance().getOrganizationInfoUnderCompany(CacheTask.getInstance().getUserId(),
                                    companyInfo, new SimpleResultCallback<List<OrganizationMemberInfo>>() {
                                        @Override
                                        public void onSuccessOnUiThread(List<OrganizationMemberInfo> memberInfos) {
                                            organizationMemberInfos.addAll(memberInfos);
                                            latch.countDown();
                                            // Skipped when the fragment is no longer attached,
                                            // since setData calls fragment.getString.
                                            if (latch.getCount() == 0 && isAdded()) {
                                                adapter.setData(mainCompanyInfo[0], organizationMemberInfos, starStaffInfos, otherCompanyCount);
                                            }
                                        }
                                    });
                        }
                    });

                    UserTask.getInstance().getStarContactList(new SimpleResultCallback<List<StaffInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<StaffInfo> staffs) {
                            starStaffInfos.addAll(staffs);
                            latch.countDown();
                            if (latch.getCount() == 0 && isAdded()) {
                                adapter.setData(mainCompanyInfo[0], organizationMemberInfos, starStaffInfos, otherCompanyCount);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Applies the watermark as the root view's background, only when the feature is enabled and
     * the current staff info is cached.
     */
    protected void setWaterMark(View view) {
        if(FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)){
            //设置水印
            if (CacheTask.getInstance().getMyStaffInfo() != null) {
                WaterMark mark = new WaterMark.Builder(getActivity()).build();
                view.setBackground(mark.getBitmapDrawable());
            }
        }
    }

    /**
     * A staff or company update reloads the whole list.
     */
    public void onEventMainThread(Event.StaffCompanyUpdateEvent event){
        loadData();
    }

    @Override
    public void onStarContactChanged() {
        loadData();
    }

    protected abstract BaseContactAdapter onResolveAdapter();

    public void onEventMainThread(Event.FriendRequestEvent event) {
        // Rebinds the existing rows without reloading any data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate so this fragment receives no callbacks after
        // destruction.
        RongContext.getInstance().getEventBus().unregister(this);

        UserTask.getInstance().removeStarContactChangedObserver(this);
    }
}

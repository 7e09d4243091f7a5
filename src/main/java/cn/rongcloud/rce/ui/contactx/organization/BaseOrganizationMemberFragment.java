/*
 * Shows the members of one department or company beneath a horizontal breadcrumb of its
 * organization path, and lets the user walk down into sub-units and back up. onCreate reads the
 * starting id from the arguments. onCreateView builds both lists, asks the subclass for the member
 * adapter, then fetches the starting unit's path to seed organizationPathNodes. After that, every
 * navigation edits that node list and calls showCurrentOrganizationMembers, which takes the last
 * node as the current unit, refreshes the breadcrumb, fetches the unit's info and then its direct
 * members, and hands them to the adapter. lastVisibleItemPositions remembers scroll offsets per
 * unit so that returning to a unit restores them.
 */
package cn.rongcloud.rce.ui.contactx.organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.ui.contactx.common.OnOrganizationItemClickListener;
import cn.rongcloud.rce.ui.contactx.common.OnSubCompanyItemClickListener;
import cn.rongcloud.rce.ui.searchx.common.ActionBarTitleProvider;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.widget.HorizontalListView;
import cn.rongcloud.rce.ui.widget.WaterMark;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 列举当前选中部门/公司的成员及部门
 * 提供两个列表：Top（单列，可横向滚动），为组织架构路径列表；Bottom（可上下滚动），为选中的组织架构中的成员
 */
public abstract class BaseOrganizationMemberFragment extends Fragment implements
        OnOrganizationItemClickListener, OnSubCompanyItemClickListener, OnBackPressedListener,
        ActionBarTitleProvider {
    private static final String TAG = OrganizationMemberAdapter.class.getSimpleName();
    /**
     * Argument keys read in onCreate; if arguments exist but lack SHOW_PARENT_ON_BACK_PRESSED,
     * getBoolean yields false, overriding the field's default of true.
     */
    public static final String INITIAL_ORGANIZATION_ID = "departId";
    public static final String SHOW_PARENT_ON_BACK_PRESSED = "showParentOnBackPressed";

    // onCreate 执行时传给 AppAspect 的切点信息
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;

    static {
        // Builds, once per class load, a static description of onCreate's execution; each onCreate
        // call wraps it with its own instance and bundle before passing it to AppAspect.
        Factory factory = new Factory("BaseOrganizationMemberFragment.java", BaseOrganizationMemberFragment.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate",
                        "cn.rongcloud.rce.ui.contactx.organization.BaseOrganizationMemberFragment", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 60);
    }

    private HorizontalListView horizontalListView;
    protected BaseOrganizationMemberAdapter organizationMemberAdapter;
    private OrganizationPathAdapter organizationPathAdapter;
    /**
     * Maps a unit id to the first visible member row at the moment the user left it for a child;
     * entries are removed when read, so each saved position is restored at most once.
     */
    private Map<String, Integer> lastVisibleItemPositions = new HashMap<>();

    protected String currentOrganizationId;//当前选中的部门/公司
    protected OrganizationMemberInfo currentOrganizationMemberInfo;//当前选中的部门/公司的OrganizationMemberInfo
    /**
     * Breadcrumb from root to current unit; showCurrentOrganizationMembers takes its last node as
     * currentOrganizationId whenever the list is non-empty.
     */
    protected List<OrganizationPathNode> organizationPathNodes;
    protected LinearLayoutManager layoutManager;// 成员列表RecyclerView的layout manager
    protected boolean showParentOnBackPressed = true;//在按返回键时是否显示父级部门/公司的成员

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_organization_member_fragment, container, false);
        setWaterMark(view);
        initBaseView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect hook runs before super.onCreate, so it sees the fragment before arguments are
        // read.
        AppAspect.aspectOf().onFragmentOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentOrganizationId = bundle.getString(INITIAL_ORGANIZATION_ID);
            showParentOnBackPressed = bundle.getBoolean(SHOW_PARENT_ON_BACK_PRESSED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 通过点击组织架构中的部门
     */
    @Override
    public void onDepartItemClick(String departId, String departName) {
        OrganizationPathNode node = new OrganizationPathNode(departId, departName);
        // Each tap pushes at most one node: contains compares by equals, so clicking a unit
        // already on the path is ignored. The scroll position is saved under the id being left,
        // before showCurrentOrganizationMembers replaces currentOrganizationId.
        if(!organizationPathNodes.contains(node)) {
            lastVisibleItemPositions.put(currentOrganizationId, layoutManager.findFirstVisibleItemPosition());
            organizationPathNodes.add(node);
            showCurrentOrganizationMembers();
        }
    }

    /**
     * 子公司列表或者子部门列表中的点击事件
     */
    @Override
    public void onSubCompanyItemClick(String subCompanyId, String subCompanyName) {
        OrganizationPathNode node = new OrganizationPathNode(subCompanyId, subCompanyName);
        // Same push-and-remember step as onDepartItemClick, for sub-company rows.
        if (!organizationPathNodes.contains(node)) {
            lastVisibleItemPositions.put(currentOrganizationId, layoutManager.findFirstVisibleItemPosition());
            organizationPathNodes.add(new OrganizationPathNode(subCompanyId, subCompanyName));
            showCurrentOrganizationMembers();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the host activity handle back itself; with the flag off, back never
        // pops the breadcrumb.
        if (showParentOnBackPressed) {
            return showParentOrganizationMember();
        } else {
            return false;
        }
    }

    /**
     * 显示父级部门/公司成员列表
     */
    public boolean showParentOrganizationMember() {
        // Pops one level while more than one node remains: [A, B, C] becomes [A, B] and B is
        // shown. With only [A] nothing changes and false is returned, so the host falls back to
        // its default back handling.
        if (organizationPathNodes.size() > 1) {
            organizationPathNodes.remove(organizationPathNodes.size() - 1);
            showCurrentOrganizationMembers();
            return true;
        } else {
            return false;
        }
    }

    protected void initBaseView(View contentView) {
        horizontalListView = (HorizontalListView) contentView.findViewById(R.id.horizontalListView);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Called during onCreateView, before organizationPathNodes is created and before any data
        // load.
        organizationMemberAdapter = onResolveAdapter();

        recyclerView.setAdapter(organizationMemberAdapter);

        organizationPathAdapter = new OrganizationPathAdapter();
        horizontalListView.setAdapter(organizationPathAdapter);
        horizontalListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tapping a breadcrumb drops every node after it: with [A, B, C, D] and
                        // position 1, subList(2, 4) is cleared, leaving [A, B], and B's members
                        // are shown. Clearing the sublist view writes through to
                        // organizationPathNodes.
                        organizationPathNodes.subList(position + 1, organizationPathNodes.size()).clear();
                        showCurrentOrganizationMembers();
                    }
                });

        // Created after the listeners are attached but before the async path load, which fills it
        // in its callback.
        organizationPathNodes = new ArrayList<>();
        loadOrganizationPathInfo();
    }

    protected abstract BaseOrganizationMemberAdapter onResolveAdapter();

    protected void setWaterMark(View view) {
        // When the watermark feature is on, the root view's background is replaced by the
        // watermark bitmap; otherwise the layout's background is kept.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark waterMark = new WaterMark.Builder(getActivity()).build();
            view.setBackground(waterMark.getBitmapDrawable());
        }
    }

    protected void loadOrganizationPathInfo() {
        // Seeds the breadcrumb from the starting unit: ancestors from getPath in order, then the
        // unit itself if it is a department or a normal or independent company and is not already
        // listed. A null result or null path leaves the list empty and loads no members.
        OrganizationTask.getInstance().getOrganizationInfo(currentOrganizationId, new SimpleResultCallback<OrganizationMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(OrganizationMemberInfo result) {
                if (result != null) {
                    List<OrganizationPathInfo> pathInfos = result.getPath();
                    if (pathInfos == null) {
                        return;
                    }
                    for (OrganizationPathInfo pathInfo : pathInfos) {
                        OrganizationPathNode node = new OrganizationPathNode(pathInfo.getId(), pathInfo.getName());
                        organizationPathNodes.add(node);
                    }
                    OrganizationPathNode node = new OrganizationPathNode(result.getId(), result.getName());
                    if ((result.getType() == OrganizationType.DEPARTMENT ||
                            result.getType() == OrganizationType.NORMAL_COMPANY ||
                            result.getType() == OrganizationType.INDEPENDENT_COMPANY) &&
                            !organizationPathNodes.contains(node)) {
                        organizationPathNodes.add(node);
                    }
                    // 对于独立公司，路径列表中不显示第一个节点
                    if (result.getType() == OrganizationType.INDEPENDENT_COMPANY) {
                        // Example: ancestors [P] and independent company Y give [P, Y], which
                        // becomes [Y]. If the path was empty, this removes Y itself and leaves an
                        // empty list.
                        organizationPathNodes.remove(0);
                    }
                    // Only reached after a successful path load, so the first member load waits
                    // for the breadcrumb.
                    showInitialData();
                }
            }
        });
    }

    /**
     * 首次加载显示目录时使用
     */
    protected void showInitialData() {
        showCurrentOrganizationMembers();
    }

    /**
     * 获取目前组织架构路径列表中选中部门/公司中的成员，并显示成员列表
     */
    protected void showCurrentOrganizationMembers() {
        // With an empty list the previous currentOrganizationId is kept, so the id from the
        // arguments is still the one loaded.
        if (organizationPathNodes.size() > 0) {
            currentOrganizationId = organizationPathNodes.get(organizationPathNodes.size() - 1).getId();
        }

        organizationPathAdapter.setOrganizationNames(organizationPathNodes);
        organizationPathAdapter.notifyDataSetChanged();
        if(organizationPathAdapter.getCount() > 1) {
            // Selection is posted so that it runs after the list has laid out the new nodes,
            // scrolling the breadcrumb to its last entry; with a single node there is nothing to
            // scroll.
            horizontalListView.post(new Runnable() {
                @Override
                public void run() {
                    horizontalListView.setSelection(organizationPathAdapter.getCount() - 1);
                }
            });
        }

        SimpleResultCallback<List<BaseOrgMemberInfo>> callback = new SimpleResultCallback<List<BaseOrgMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<BaseOrgMemberInfo> infos) {
                // Fragment 未附加或 Activity 正在结束时不更新列表
                if (isAdded() && !getActivity().isFinishing()) {
                    onLoadCurrentOrganizationMembers(infos);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // Failures are logged and then passed to the base callback; the member list keeps
                // its previous content.
                RceLog.e(TAG, "Getting department info was failed with error code: " + errorCode);
                super.onFailOnUiThread(errorCode);
            }
        };
        SimpleResultCallback<OrganizationMemberInfo> getDepartInfoCallback = new SimpleResultCallback<OrganizationMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(OrganizationMemberInfo result) {
                currentOrganizationMemberInfo = result;
                // Members are requested only after the unit info arrives, so
                // currentOrganizationMemberInfo is set before onLoadCurrentOrganizationMembers
                // runs. The id is read from the field at the time this callback fires.
                OrganizationTask.getInstance().getBasicDirectOrgMembers(currentOrganizationId, callback);
            }
        };
        OrganizationTask.getInstance().getOrganizationInfo(currentOrganizationId, getDepartInfoCallback);
    }

    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> infos) {
        // 将列表同步给adapter
        organizationMemberAdapter.setOrganizationMemberInfos(infos);
        organizationMemberAdapter.notifyDataSetChanged();

        // Restores the row saved when this unit was left: leaving A at row 12 stores A→12, and
        // showing A again scrolls to row 12 and drops the entry. Units with no entry start at row
        // 0.
        Integer position = lastVisibleItemPositions.remove(currentOrganizationId);
        position = position == null ? 0 : position;
        layoutManager.scrollToPositionWithOffset(position, 0);
    }


    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public String getTitle() {
        // The title is the root ancestor's name, or the unit's own name when it has no ancestors
        // or is an independent company. It is an empty string if no info is returned for the
        // current id.
        OrganizationMemberInfo info = OrganizationTask.getInstance().getOrganizationInfo(currentOrganizationId);
        if (info == null) {
            return "";
        }
        if (info.getPath() == null || info.getPath().isEmpty() || info.getCompanyType() == CompanyType.INDEPENDENT) {
            return info.getName();
        } else {
            return info.getPath().get(0).getName();
        }
    }
}

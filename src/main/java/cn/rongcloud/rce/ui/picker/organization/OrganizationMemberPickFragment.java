/*
 * Fragment showing one level of the organization tree with checkboxes and a select-all box; every
 * check goes to the shared PickManager. A row or select-all tap records which adapter position
 * changed and asks PickManager to check or uncheck. PickManager then calls onCheckStatusUpdate,
 * which refreshes that one row (or all visible rows after select-all) and recomputes the
 * select-all icon. It registers for these callbacks when its view is created and unregisters when
 * the view is destroyed. The first node of organizationPathNodes is the company under which
 * checked staff ids are stored; the last node is the organization on screen.
 */
package cn.rongcloud.rce.ui.picker.organization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.BaseOrgMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.ui.contactx.organization.BaseOrganizationMemberAdapter;
import cn.rongcloud.rce.ui.contactx.organization.BaseOrganizationMemberFragment;
import cn.rongcloud.rce.ui.picker.CheckedStaffChangedCallback;
import cn.rongcloud.rce.ui.picker.OnCheckDepartItemListener;
import cn.rongcloud.rce.ui.picker.OnCheckStaffItemListener;
import cn.rongcloud.rce.ui.picker.OnCheckSubCompanyItemListener;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.searchx.common.ActionBarTitleProvider;

import com.calsalia.ecloud.aspect.AppAspect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OrganizationMemberPickFragment extends BaseOrganizationMemberFragment implements OnCheckStaffItemListener, OnCheckDepartItemListener, OnCheckSubCompanyItemListener, CheckedStaffChangedCallback, PickManager.OnCheckStatusUpdateListener, View.OnClickListener, ActionBarTitleProvider, View.OnTouchListener {

    private static final String TAG = OrganizationMemberPickFragment.class.getSimpleName();
    /**
     * AspectJ static description of onCreate, built once in the static block and used to make a
     * join point each time onCreate runs.
     */
    private static final JoinPoint.StaticPart onCreatePoint;

    static {
        Factory factory = new Factory("OrganizationMemberPickFragment.java", OrganizationMemberPickFragment.class);
        onCreatePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "cn.rongcloud.rce.ui.picker.organization.OrganizationMemberPickFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 66);
    }

    private OrganizationMemberPickAdapter organizationMemberPickAdapter;

    private PickManager pickManager;

    /**
     * Adapter position of the row last checked, or -1 after a select-all tap; onCheckStatusUpdate
     * uses it to choose between refreshing one row and refreshing the visible range.
     */
    private int currentCheckPosition;
    /**
     * Last state drawn on the select-all box; it is null until first set, and onClick treats that
     * like unchecked.
     */
    private CheckStatus checkAllStatus;
    private ImageView checkAllImageView;

    /**
     * Stores the department id and back-press flag in the argument Bundle, which the system keeps
     * if it re-creates the fragment.
     */
    public static OrganizationMemberPickFragment newFragment(String departId , boolean showParentOnBackPressed) {
        OrganizationMemberPickFragment fragment = new OrganizationMemberPickFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departId", departId);
        bundle.putBoolean("showParentOnBackPressed", showParentOnBackPressed);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The join point goes to AppAspect before super.onCreate, so the aspect runs ahead of any
        // base setup.
        JoinPoint point = Factory.makeJP(onCreatePoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onFragmentOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        // pickManager is set here and used from onCreateView onward, which the fragment lifecycle
        // calls after onCreate.
        pickManager = PickManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_pick_organization_member_fragment, container, false);
        // Kept because updateCheckAllStatusDirect changes its image and alpha on every state
        // update.
        checkAllImageView = (ImageView) (view.findViewById(R.id.selectAllCheckBox));
        ((LinearLayout) view.findViewById(R.id.selectAllLinearLayout)).setOnClickListener(this);
        //添加水印
        setWaterMark(view);
        initBaseView(view);
        view.setOnTouchListener(this);
        // Paired with the unregister in onDestroyView; the callbacks touch checkAllImageView and
        // the adapter, which belong to this view.
        pickManager.registerOnCheckStatusUpdateListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pickManager.unRegisterOnCheckStatusUpdateListener(this);
    }

    @Override
    protected BaseOrganizationMemberAdapter onResolveAdapter() {
        OrganizationMemberPickAdapter organizationMemberPickAdapter = new OrganizationMemberPickAdapter(this);
        initAdapter(organizationMemberPickAdapter);
        return organizationMemberPickAdapter;
    }

    /**
     * Makes this fragment every check and click listener and keeps the adapter for later
     * refreshes. This must happen before rows are created, because holders copy the listeners at
     * creation.
     */
    protected void initAdapter(OrganizationMemberPickAdapter organizationMemberPickAdapter) {
        organizationMemberPickAdapter.setOnCheckStaffItemListener(this);
        organizationMemberPickAdapter.setOnCheckDepartItemListener(this);
        organizationMemberPickAdapter.setOnCheckSubCompanyItemListener(this);
        organizationMemberPickAdapter.setOnOrganizationItemClickListener(this);
        organizationMemberPickAdapter.setOnSubCompanyItemClickListener(this);
        this.organizationMemberPickAdapter = organizationMemberPickAdapter;
    }

    @Override
    protected void showInitialData() {
        showCurrentOrganizationMembers();
        // Seeds the root company's entry in PickManager with the staff ids already checked when
        // this level is first shown.
        initCompanyIds(organizationPathNodes.get(0).getId());
    }

    /**
     * 初始化companyIDs
     *
     */
    public void initCompanyIds(String companyId) {
        Set<String> checkedIds = pickManager.getCheckedStaffIds();
        pickManager.setCompanyCheckedStaffIds(companyId, checkedIds);
    }

    @Override
    public void onCheckStaff(String staffId, boolean isChecked, int currentCheckPosition) {
        // Remembers the row so the coming status callback refreshes only that row.
        this.currentCheckPosition = currentCheckPosition;
        pickManager.checkStaff(staffId, isChecked);
    }

    @Override
    public void onCheckDepart(String departId, boolean isChecked, int currentCheckPosition) {
        this.currentCheckPosition = currentCheckPosition;
        toCheckDepart(departId, isChecked, true);
    }

    @Override
    public void onCheckSubCompany(String companyId, boolean isChecked, int currentCheckPosition) {
        this.currentCheckPosition = currentCheckPosition;
        // Sub-companies are checked exactly like departments, by organization id.
        onCheckDepart(companyId, isChecked, currentCheckPosition);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selectAllLinearLayout) {
            // -1 makes onCheckStatusUpdate refresh the whole visible range, since many rows change
            // at once.
            currentCheckPosition = -1;
            // A full or partial selection clears everything; any other state, including null,
            // checks everything.
            if (checkAllStatus == CheckStatus.CHECKED || checkAllStatus == CheckStatus.PART_CHECKED) {
                checkAllInCurrentOrganization(false);
            } else {
                checkAllInCurrentOrganization(true);
            }
        }
    }

    /**
     * 更新CompanyCheckedIds
     *
     * @param staffIds
     */
    @Override
    public void updateCheckedStaffIds(List<String> staffIds) {
        // Null or empty input leaves the stored ids unchanged rather than clearing them.
        if (staffIds == null || staffIds.isEmpty()) {
            return;
        }
        Set<String> checkedIds = new HashSet<>(staffIds);
        // Ids are always stored against the root company, the first path node, whatever level is
        // on screen.
        String companyId = organizationPathNodes.get(0).getId();
        pickManager.setCompanyCheckedStaffIds(companyId, checkedIds);
    }

    public CheckStatus getOrganizationMemberCheckStatus(OrganizationMemberInfo organizationMemberInfo) {
        return pickManager.getOrganizationMemberCheckStatus(organizationMemberInfo);
    }

    private void checkAllInCurrentOrganization(boolean isCheck) {
        // The last path node is the organization on screen, so select-all checks or unchecks it as
        // a whole.
        toCheckDepart(organizationPathNodes.get(organizationPathNodes.size() - 1).getId(), isCheck, false);
    }

    //去选择某个部门
    private void toCheckDepart(String departId, boolean isCheck, boolean isDepart) {
        // Unchecking a single department or sub-company sets the select-all box to unchecked at
        // once, before PickManager reports back; checks and select-all taps wait for the
        // recomputed state.
        if (isDepart && !isCheck) {
            updateCheckAllStatusDirect(CheckStatus.UN_CHECKED);
        }
        pickManager.checkOrganization(departId, isCheck);
    }

    @Override
    protected void onLoadCurrentOrganizationMembers(List<BaseOrgMemberInfo> organizationMembers) {
        // After the base class loads the members, the select-all box is recomputed for the newly
        // shown organization.
        super.onLoadCurrentOrganizationMembers(organizationMembers);
        updateCheckAllStatus();
    }

    @Override
    public void onCheckStatusUpdate() {
        if (currentCheckPosition == -1) {
            // Only visible rows are refreshed; for example, first 3 and last 10 notify 8 items
            // starting at position 3. Rows off screen rebind when they scroll in.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            organizationMemberPickAdapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1);
        } else {
            organizationMemberPickAdapter.notifyItemChanged(currentCheckPosition);
        }
        // Every update also recomputes select-all from the organization on screen.
        updateCheckAllStatus();
    }

    @Override
    public String getTitle() {
        return getString(R.string.rce_contact_card_list_title_name);
    }

    private void updateCheckAllStatus() {
        // With no current organization yet, the box keeps its last state.
        if (currentOrganizationMemberInfo == null) {
            return;
        }
        CheckStatus checkStatus = pickManager.getOrganizationMemberCheckStatus(currentOrganizationMemberInfo);
        updateCheckAllStatusDirect(checkStatus);
    }

    private void updateCheckAllStatusDirect(CheckStatus checkStatus) {
        checkAllStatus = checkStatus;
        // Alpha is reset first, so the half-transparent look set for DISABLED does not carry over
        // to the next state.
        checkAllImageView.setImageAlpha(255);
        switch (checkStatus) {
            case CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            case PART_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part);
                break;
            case UN_CHECKED:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
            case PART_UNCHECKABLE:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_part_gray);
                break;
            case UN_CHECKABLE:
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
                break;
            case DISABLED:
                // DISABLED reuses the empty box at alpha 128 of 255, about half opacity.
                checkAllImageView.setImageResource(R.drawable.rce_ic_checkbox_none);
                checkAllImageView.setImageAlpha(128);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes every touch that reaches the root view, so the touch does not
        // fall through to whatever lies beneath this fragment's view.
        return true;
    }

}

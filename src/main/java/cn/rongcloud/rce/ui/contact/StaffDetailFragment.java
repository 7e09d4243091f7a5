/*
 * Shows one staff member's detail: the name, then a pager with one page of contact and department
 * rows per company the member belongs to, and chat or friend-request controls chosen from the
 * friend relationship. initCompanyDetailInfo starts two requests at once: the member's
 * organization memberships grouped by company, and the friend relationship between the viewer and
 * this user. A latch counting down from two makes updateCompanyDetail run only once both answers
 * are in. updateCompanyDetail builds the pages into viewContainer in companyInfoList order, with
 * the member's main company first, and wires crumb tabs when there is more than one company. The
 * pager's height is set from the number of rows on the current page, and updateFriendInfo reruns
 * the whole load.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.CustomViewPager;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.TabCrumbView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StaffDetailFragment extends UserDetailBaseFragment {

    private static final String TAG = "StaffDetailFragment";
    /**
     * Pager built once both loads finish; null until then, which is why resizeViewPager checks it.
     */
    private CustomViewPager multipleDetailInfoPager;
    /**
     * Tab strip above the pager, found and filled only when there is more than one company; stays
     * null for one company or none.
     */
    private TabCrumbView tabCrumbView;
    private View detailView;
    /**
     * Gate of two counts, one per request; it is replaced on every call to initCompanyDetailInfo.
     */
    private CountDownLatch countDownLatch;
    /**
     * Memberships of the member, keyed by company, from the last organization load;
     * updateCompanyDetail looks each page's departments up here.
     */
    private HashMap<CompanyInfo, List<OrganizationMemberInfo>> map;

    /**
     * Puts the member under the key staffInfo in the arguments bundle, so the fragment can be
     * recreated from its arguments alone.
     */
    public static StaffDetailFragment newInstance(StaffInfo staffInfo) {
        Bundle args = new Bundle();
        StaffDetailFragment fragment = new StaffDetailFragment();
        args.putParcelable("staffInfo", staffInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prebuilt pages in pager order; index n is the page for companyInfoList.get(n) and is also
     * the adapter position.
     */
    private List<ViewGroup> viewContainer = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view must exist first, because detailInfoLayout is filled from it and the
        // company detail view goes into that layout.
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent so it can be added to detailInfoLayout on the next line; the
        // pager and crumb view are looked up in it later.
        detailView = LayoutInflater.from(getActivity()).inflate(R.layout.rce_fragment_company_info_detail, null);
        detailInfoLayout.addView(detailView);
        detailInfoLayout.setVisibility(View.VISIBLE);
        // Starts the asynchronous loads; the pages appear only when both callbacks have arrived.
        initCompanyDetailInfo(staffInfo);
        return baseView;
    }

    /**
     * Adds one crumb per company in list order: the first is the root piece and the rest follow
     * it. Each node is built with its company index i, and a click uses the node's id as the pager
     * item, so a tab's index must match its page index. With a watermark the strip is made
     * transparent so the mark shows through.
     */
    private void initMultipleCompanyTabView() {
        tabCrumbView = (TabCrumbView) detailView.findViewById(R.id.tab_crumb_view);
        if (isOpenWaterMark) {
            tabCrumbView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        tabCrumbView.setVisibility(View.VISIBLE);
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {
                if (i == 0) {
                    TabCrumbView.CrumbNode rootNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.setRootPiece(companyInfoList.get(i)
                            .getName(), rootNode);
                } else {
                    TabCrumbView.CrumbNode crumbNode = new TabCrumbView.CrumbNode(companyInfoList.get(i).getName(), i);
                    tabCrumbView.addPiece(companyInfoList.get(i).getName(), crumbNode);
                }
            }
        }
        tabCrumbView.setOnPieceClickListener(new TabCrumbView.OnPieceClickListener() {
            @Override
            public void onPieceClick(@NonNull Object pieceData) {
                TabCrumbView.CrumbNode crumbNode = (TabCrumbView.CrumbNode) pieceData;
                multipleDetailInfoPager.setCurrentItem(crumbNode.id, false);
            }
        });
        // Starts with the first tab highlighted, matching setCurrentItem(0) in
        // updateCompanyDetail.
        setSelectedTabCrumbView(0);
    }

    /**
     * Restyles every tab: the one at index gets the primary-colour dot, normal text colour and
     * fake bold text, and all others get the unselected dot and grey text. Each piece view must
     * hold the dot view as child 0 and a TextView as child 1.
     */
    private void setSelectedTabCrumbView(int index) {
        if (companyInfoList != null) {
            for (int i = 0; i < companyInfoList.size(); i++) {

                ViewGroup viewGroup = (ViewGroup) tabCrumbView.getPieceView(i);
                View ViewPoint = viewGroup.getChildAt(0);
                TextView textView = (TextView) viewGroup.getChildAt(1);
                TextPaint textPaint = textView.getPaint();
                if (i == index) {

                    ViewPoint.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    textView.setTextColor(getResources().getColor(R.color.color_normal_text));
                    textPaint.setFakeBoldText(true);

                } else {
                    ViewPoint.setBackgroundColor(getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));
                    textView.setTextColor(getResources().getColor(R.color.color_gray_text));
                    textPaint.setFakeBoldText(false);
                }
            }
        }
    }


    /**
     * True only for two or more companies; one company shows its name row instead of tabs, and an
     * empty list gets a single page with no company rows.
     */
    private boolean isMultipleCompany() {
        return companyInfoList != null && companyInfoList.size() > 1;
    }


    /**
     * Company order defines tab and page order; after a multi-company load the member's main
     * company is at index 0.
     */
    private List<CompanyInfo> companyInfoList = new ArrayList<>();

    /**
     * Does nothing for a null member. Otherwise it sets the name right away, then fires the
     * organization and friend requests, each of which counts the latch down once on the UI thread.
     * Calling it again, as updateFriendInfo does, resets the latch and repeats both requests.
     */
    private void initCompanyDetailInfo(StaffInfo staffInfo) {
        if (staffInfo != null) {
            initName(staffInfo);
            //公司以及部门信息
            countDownLatch = new CountDownLatch(2);
            // The keys of a HashMap come back in no fixed order, so for several companies the main
            // company is moved to the front to make it the first tab.
            OrganizationTask.getInstance().getOrganizationInfoWithCompany(id, new SimpleResultCallback<HashMap<CompanyInfo, List<OrganizationMemberInfo>>>() {
                @Override
                public void onSuccessOnUiThread(HashMap<CompanyInfo, List<OrganizationMemberInfo>> data) {
                    map = data;
                    companyInfoList = new ArrayList<>(map.keySet());
                    if (isMultipleCompany()) {
                        moveMainCompanyToFirst(companyInfoList);
                    }
                    updateUI();
                }
            });
            // The relationship is stored before updateUI, because updateUiWithFriendRelation and
            // updateStaffUI read it through getFriendRelationship.
            FriendTask.getInstance().getFriendRelationShip(id, new SimpleResultCallback<FriendRelationship>() {
                @Override
                public void onSuccessOnUiThread(FriendRelationship friendRelationship) {
                    StaffDetailFragment.this.friendRelationship = friendRelationship;
                    // This callback counts the latch down only when id is non-empty; the build
                    // still needs both counts.
                    if (!TextUtils.isEmpty(id)) {
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * Sets the displayed name and hands the starred-contact state to the base class.
     */
    private void initName(StaffInfo staffInfo) {
        showName.setText(staffInfo.getName());
        initStarContactInfo();
    }

    /**
     * The latch is used as a counter on the UI thread, not to block: the first callback takes it
     * from 2 to 1, the second from 1 to 0 and starts the build. A further countDown at zero leaves
     * the count at zero and adds no rebuild.
     */
    private void updateUI() {
        countDownLatch.countDown();
        if (countDownLatch.getCount() == 0) {
            updateCompanyDetail();
        }
    }

    /**
     * Looks for the company whose id equals the member's company id and moves it to index 0,
     * keeping the order of the rest. If there is no match, or it is already first, index stays 0
     * and the list is unchanged. For example, companies [A, B, C] with main company C: index is 2,
     * C is removed and reinserted, and the list becomes [C, A, B].
     */
    private void moveMainCompanyToFirst(List<CompanyInfo> companyInfoList) {
        int index = 0;
        for (int n = 0; n < companyInfoList.size(); n++) {
            if (staffInfo.getCompanyId().equals(companyInfoList.get(n).getId())) {
                index = n;
                break;
            }
        }
        if (index != 0) {
            companyInfoList.add(0, companyInfoList.remove(index));
        }
    }

    /**
     * Rebuilds every page from the current companyInfoList and map, then attaches a fresh adapter
     * and page listener to the pager.
     */
    private void updateCompanyDetail() {
        multipleDetailInfoPager = (CustomViewPager) detailView.findViewById(R.id.multipleDetailInfo);
        // Clearing first lets a second build, for example after updateFriendInfo, replace the old
        // pages instead of adding to them.
        viewContainer.clear();

        if (isMultipleCompany()) {
            initMultipleCompanyTabView();
        }

        // The chat and friend controls are set here because the friend relationship is known only
        // after both loads have finished.
        updateUiWithFriendRelation();

        // With no company there is a single page: the company name, department block and divider
        // are hidden, and updateStaffUI is not called for it, so its contact rows keep their
        // layout state.
        if (companyInfoList == null || companyInfoList.size() == 0) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
            ListItemTextView enterpriseNameView = (ListItemTextView) view.findViewById(R.id.liv_enterprise_name);
            if (isOpenWaterMark) {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_user_detail_info);
                linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                enterpriseNameView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            enterpriseNameView.setVisibility(View.GONE);
            viewContainer.add(view);
            view.findViewById(R.id.layout_department_Info).setVisibility(View.GONE);
            view.findViewById(R.id.detail_divider).setVisibility(View.GONE);
        } else {
            // One page per company, made only while the fragment has an activity; this keeps page
            // n in line with tab n.
            for (int n = 0; n < companyInfoList.size(); n++) {
                if (getActivity() != null) {
                    ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.rce_view_user_detail_info_fragment, null);
                    ListItemTextView enterpriseNameView = (ListItemTextView) view.findViewById(R.id.liv_enterprise_name);
                    if (isOpenWaterMark) {
                        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout_user_detail_info);
                        linearLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        enterpriseNameView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
                    }
                    // Several companies name themselves through the tabs, so the name row is
                    // hidden; a single company shows its name if it has one.
                    if (isMultipleCompany()) {
                        enterpriseNameView.setVisibility(View.GONE);
                    } else {
                        enterpriseNameView.setVisibility(View.VISIBLE);
                        CompanyInfo companyInfo = companyInfoList.get(0);
                        if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                            enterpriseNameView.setTitle(companyInfo.getName());
                        }
                    }

                    viewContainer.add(view);

                    // The department rows, and the clicks that open a department, come from this
                    // company's memberships; a company with none gets no rows.
                    List<OrganizationMemberInfo> organizationMemberInfos = map.get(companyInfoList.get(n));
                    if (organizationMemberInfos != null && organizationMemberInfos.size() > 0) {
                        initDepartmentView(organizationMemberInfos, companyInfoList.get(n), view, n);
                    }
                    view.findViewById(R.id.detail_divider)
                            .setVisibility(View.GONE);
                    updateStaffUI(view);
                }
            }
        }
        multipleDetailInfoPager.setVisibility(View.VISIBLE);
        multipleDetailInfoPager.setAdapter(mPagerAdapter);
        // Without removing the old listeners, each rebuild would add another PageChangeListener
        // and page changes would be handled several times.
        multipleDetailInfoPager.clearOnPageChangeListeners();
        multipleDetailInfoPager.addOnPageChangeListener(new PageChangeListener());
        multipleDetailInfoPager.setCurrentItem(0, false);
        // Sizes the pager for page 0, which is the page just selected.
        resizeViewPager();
    }

    /**
     * Showing or hiding the superior row changes how many visible rows the page has, so the height
     * is worked out again.
     */
    @Override
    protected void setSuperiorVisibility(boolean show, View superiorView) {
        super.setSuperiorVisibility(show, superiorView);
        resizeViewPager();
    }

    /**
     * Sets the pager height to rows × the rce_dimen_size_48 dimension, counted on page 0. For
     * example, four visible ListItemTextView rows and two department rows give 6 × that dimension.
     * It skips a pager that is not built yet or a fragment with no activity, since getResources
     * needs an attached fragment.
     */
    private void resizeViewPager() {
        if (multipleDetailInfoPager != null && isAdded() && getActivity() != null) {
            multipleDetailInfoPager.setCurrentPositionHeight((int) (getViewCount(0) * getResources().getDimension(R.dimen.rce_dimen_size_48)));
        }
    }

    /**
     * Keeps the tabs and the pager height in step with the page the user swipes to.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The tab index equals the page position, so the same number highlights the tab,
            // scrolls the strip to it and sizes the pager for that page's rows.
            setSelectedTabCrumbView(position);
            tabCrumbView.scrollToChildByPosition(position);
            multipleDetailInfoPager.setCurrentPositionHeight((int) (getViewCount(position) * getResources().getDimension(R.dimen.rce_dimen_size_48)));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Adds one row per membership to the page's department layout, each row a fixed row-dimension
     * tall, so getViewCount can count these children directly as rows.
     */
    private void initDepartmentView(final List<OrganizationMemberInfo> organizationMemberInfos, CompanyInfo companyInfo, View view, int companyIndex) {
        LinearLayout departmentLayout = (LinearLayout) view.findViewById(R.id.layout_department_Info);
        for (int i = 0; i < organizationMemberInfos.size(); i++) {
            View convertView = getLayoutInflater().inflate(R.layout.rce_text_muti_company_list_item, null);
            TextView subTextView = (TextView) convertView.findViewById(R.id.detail);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.rce_dimen_size_48));
            departmentLayout.addView(convertView, params);
            if (isOpenWaterMark) {
                convertView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            }
            // Opened from a search selection, the rows are shown as plain text: the arrow is
            // hidden and the detail text is aligned right with a small margin.
            if (isFromSearchSelect()) {
                convertView.setClickable(false);
                convertView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
                RelativeLayout.LayoutParams detailLayoutParams = (RelativeLayout.LayoutParams) subTextView.getLayoutParams();
                detailLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                detailLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.rce_dimen_size_5);
            }

            // The last department row drops its divider when a duty is set, because the post row
            // that follows then brings its own divider.
            if (i == organizationMemberInfos.size() - 1 && !TextUtils.isEmpty(staffInfo.getDuty())) {
                convertView.findViewById(R.id.divider)
                        .setVisibility(View.GONE);
            }
            // The loop index is copied into a final variable so that each click listener keeps the
            // membership it was made for.
            final int index = i;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the member list of the deepest organization on the path, which is its
                    // last element; a null or empty path makes the click do nothing.
                    List<OrganizationPathInfo> organizationPathInfos = organizationMemberInfos.get(index).getPath();
                    if (organizationPathInfos != null && organizationPathInfos.size() > 0) {
                        String id = organizationPathInfos.get(organizationPathInfos.size() - 1).getId();
                        OrganizationMemberActivity.start(getActivity(), id);
                    }
                }
            });
            updateDepartmentInfo(convertView, organizationMemberInfos.get(i), companyInfo);
        }
    }

    /**
     * Decides whether the chat button, the friend button or the friend-request view is shown, then
     * tells optionShowObserver whether options may be offered. Options stay on except when coming
     * from the friend-request list as a non-friend, or from a search selection.
     */
    private void updateUiWithFriendRelation() {
        boolean isSelf = id.equals(myStaffInfo.getUserId());
        // getFriendRelationship is read in several places here and in updateStaffUI, so this must
        // run only after the friend callback has stored a relationship.
        boolean isFriendRelationshipError = isFromFriendRequestList() && !getFriendRelationship().isFriend();
        boolean isShowOption = true;

        if (isFriendRelationshipError) {
            //isFriendRelationshipError 表示从 好友请求邀请列表中进入

            if (isSelf) {
                btFriend.setVisibility(View.GONE);
            } else {
                // The request view starts in its already-requested state when the relationship
                // status is INVITED.
                initFriendRequestView(getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED));
            }

            isShowOption = false;
        } else {
            // Outside the friend-request flow: the viewer never gets a chat button on their own
            // page, a friend always gets one, and a staff member gets one unless the viewer is not
            // an executive and the member is. A visitor who is not a friend gets the
            // friend-request view instead.
            if (isSelf) {
                llChatButton.setVisibility(View.GONE);
            } else {
                if (getFriendRelationship().isFriend()) {
                    llChatButton.setVisibility(View.VISIBLE);
                } else {
                    if (UserType.STAFF.equals(staffInfo.getUserType())) {
                        // 员工
                        llChatButton.setVisibility(View.VISIBLE);
                        //非管理者查看管理者时不显示聊天按钮
                        if (!myStaffInfo.isExecutive() && staffInfo.isExecutive()) {
                            llChatButton.setVisibility(View.GONE);
                        }
                    } else {
                        // 访客
                        boolean isFriendRequested = getFriendRelationship().getStatus() != null && getFriendRelationship().getStatus().equals(FriendStatus.INVITED);
                        // 已请求好友时初始化为已请求状态
                        initFriendRequestView(isFriendRequested);
                    }
                }
            }
        }
        // A search selection hides chat and moments whatever the relationship, overriding the
        // choices above.
        if (isFromSearchSelect()) {
            llChatButton.setVisibility(View.GONE);
            momentLayout.setVisibility(View.GONE);
            isShowOption = false;
        }
        if (optionShowObserver != null) {
            optionShowObserver.showOption(isShowOption);
        }
    }

    /**
     * Fills one page's contact rows. Mobile and tel rows appear only when the privacy feature is
     * on and a number exists. The number is masked unless IAM.granted allows it for the member's
     * executive flag and the friendship; a masked number gets no dial or call action.
     */
    private void updateStaffUI(View view) {
        ListItemTextView nameView = (ListItemTextView) view.findViewById(R.id.liv_name);
        ListItemTextView cellPhoneView = (ListItemTextView) view.findViewById(R.id.liv_cellphone);
        ListItemTextView contactTelView = (ListItemTextView) view.findViewById(R.id.liv_phone);
        ListItemTextView emailView = (ListItemTextView) view.findViewById(R.id.liv_email);
        ListItemTextView postView = (ListItemTextView) view.findViewById(R.id.liv_post);

        if (isOpenWaterMark) {
            nameView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            cellPhoneView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            contactTelView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            emailView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
            postView.setBackground(getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        // name is read as it stands; an empty name hides the row.
        nameView.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        nameView.setDetail(name);

        // 隐私配置开启且号码不为空时才显示
        boolean privacyConfig = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_PRIVACY);
        boolean isMobileVisible = privacyConfig && !TextUtils.isEmpty(staffInfo.getMobile());
        boolean isTelVisible = privacyConfig && !TextUtils.isEmpty(staffInfo.getTel());

        cellPhoneView.setVisibility(isMobileVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_divider_phone)
                .setVisibility(isMobileVisible ? View.VISIBLE : View.GONE);
        if (isMobileVisible) {
            // The cell-phone action is attached only when access is granted, so masked numbers
            // cannot be used.
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                //无查看权限
                cellPhoneView.setDetail("***********");
            } else {
                initCellPhoneAction(view);
                cellPhoneView.setDetail(staffInfo.getMobile());
            }
        } else {
            view.findViewById(R.id.view_divider_phone)
                    .setVisibility(View.GONE);
        }

        contactTelView.setVisibility(isTelVisible ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.view_divider_tel)
                .setVisibility(isTelVisible ? View.VISIBLE : View.GONE);
        if (isTelVisible) {
            if (!IAM.granted(staffInfo.isExecutive(), getFriendRelationship().isFriend())) {
                //无查看权限
                contactTelView.setDetail("********");
            } else {
                contactTelView.setDetail(staffInfo.getTel());
                contactTelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial(staffInfo.getTel());
                    }
                });
            }
        } else {
            view.findViewById(R.id.view_divider_tel)
                    .setVisibility(View.GONE);
        }

        // Email is shown whenever it is non-empty. A tap opens a mail app through an ACTION_SENDTO
        // mailto link, and Utils.checkIntent is asked first so that a device without a mail app
        // gets a toast instead of startActivity being called for an intent nothing handles.
        emailView.setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_email)
                .setVisibility(TextUtils.isEmpty(staffInfo.getEmail()) ? View.GONE : View.VISIBLE);
        emailView.setDetail(staffInfo.getEmail());

        if (!TextUtils.isEmpty(staffInfo.getEmail())) {
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(staffInfo.getEmail())) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String uri = "mailto:" + staffInfo.getEmail();
                        intent.setData(Uri.parse(uri));
                        if (Utils.checkIntent(getActivity(), intent)) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.rce_not_found_email), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
        } else {
            view.findViewById(R.id.view_divider_email)
                    .setVisibility(View.GONE);
        }
        postView.setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_divider_post)
                .setVisibility(TextUtils.isEmpty(staffInfo.getDuty()) ? View.GONE : View.VISIBLE);
        postView.setDetail(staffInfo.getDuty());
        if (TextUtils.isEmpty(staffInfo.getDuty())) {
            view.findViewById(R.id.view_divider_post)
                    .setVisibility(View.GONE);
        }
        // When the organization-structure feature is off, the company name, departments, superior
        // and post are hidden, overriding what was set above.
        if (!FeatureConfigManager.getInstance()
                .getFeature(FeatureConfigManager.ConfigType.CONFIG_ORG_STRUCTURE)) {
            //组织机构设置为不可见,结构，部门，上级，职务都不可见
            view.findViewById(R.id.liv_enterprise_name)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.layout_department_Info)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.liv_superior)
                    .setVisibility(View.GONE);
            view.findViewById(R.id.liv_post)
                    .setVisibility(View.GONE);
        }

        // The superior row is filled last, from the member's supervisor id.
        updateManagerInfo(staffInfo.getSupervisorId(), view);
    }

    // 部门
    private void updateDepartmentInfo(View convertView, OrganizationMemberInfo organizationMemberInfo, CompanyInfo company) {
        // Builds the department text from the path, which runs from the top of the organization
        // down. A null or empty path shows the company name. A single node equal to the company
        // shows that node's name. If node 1 is a NORMAL_COMPANY: a two-node path shows node 1's
        // name; a longer one shows only the last node when the locally stored company is
        // INDEPENDENT, and otherwise "node1 - last". For example, [root, B, C, D] with B not
        // independent gives "B - D". If node 1 is of any other type, the last name is shown.
        TextView subTextView = (TextView) convertView.findViewById(R.id.detail);
        List<OrganizationPathInfo> path = organizationMemberInfo.getPath();
        if (path != null && path.size() > 0) {
            //组织机构路径名
            String pathString = "";
            // A single node whose id differs from the company falls through and leaves an empty
            // text.
            if (path.size() == 1 && path.get(0)
                    .getId()
                    .equals(company.getId())) {
                pathString = path.get(path.size() - 1)
                        .getName();
            } else if (path.size() > 1) {
                if (path.get(1)
                        .getType() == OrganizationType.NORMAL_COMPANY) {
                    if (path.size() == 2) {
                        pathString = path.get(1)
                                .getName();
                    } else {
                        // Reads the company from the local database, not the network, so this runs
                        // synchronously on the UI thread; a company missing from the database is
                        // treated as not independent.
                        CompanyInfo companyInfo = CompanyTask.getInstance()
                                .getCompanyInfoFromDb(organizationMemberInfo.getPath()
                                        .get(1)
                                        .getId());
                        if (companyInfo != null && companyInfo.getCompanyType() == CompanyType.INDEPENDENT) {
                            pathString = path.get(organizationMemberInfo.getPath()
                                    .size() - 1)
                                    .getName();
                        } else {
                            pathString = path.get(1)
                                    .getName() + " - " + path.get(organizationMemberInfo.getPath()
                                    .size() - 1)
                                    .getName();
                        }
                    }
                } else {
                    pathString = path.get(path.size() - 1)
                            .getName();
                }
            }
            subTextView.setText(pathString);
        } else if (company != null) {
            subTextView.setText(company.getName());
        }
    }

    /**
     * Counts the rows of page index: direct children of layout_user_detail_info that are
     * ListItemTextView and VISIBLE, plus every child of the department layout whatever its
     * visibility. Returns 0 when there are no pages, so the pager height becomes 0.
     */
    private int getViewCount(int index) {
        if (viewContainer.size() == 0) {
            return 0;
        }
        ViewGroup userInfoViewContainer  = (ViewGroup) viewContainer.get(index).findViewById(R.id.layout_user_detail_info);
        int childCount = 0;
        for (int i = 0; i < userInfoViewContainer.getChildCount(); i++) {
            View childView = userInfoViewContainer.getChildAt(i);
            if (childView instanceof ListItemTextView && childView.getVisibility() == View.VISIBLE) {
                childCount++;
            }
        }
        return childCount + ((ViewGroup) viewContainer.get(index).findViewById(R.id.layout_department_Info)).getChildCount();
    }

    /**
     * Serves the prebuilt views in viewContainer instead of inflating them; the view itself is the
     * page's key object.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewContainer.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in viewContainer, so it can be attached again when
            // the page comes back.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainer.get(position));
            return viewContainer.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so existing pages are not repositioned; rebuilding the
            // pages therefore goes through setting a new adapter.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it attached.
            return view == object;
        }
    };

    /**
     * Runs when friend data changes. For the user shown here, a visitor viewer gets the friend's
     * tel as the member's mobile, and the request view and friend button are hidden. Every call,
     * matching or not, reloads and rebuilds the company detail.
     */
    @Override
    protected void updateFriendInfo(FriendInfo friendInfo) {
        if (id.equals(friendInfo.getId())) {
            if (UserType.VISITOR.equals(myStaffInfo.getUserType())) {
                staffInfo.setMobile(friendInfo.getTel());
            }
            setFriendRequestContentVisible(false);
            btFriend.setVisibility(View.GONE);
        }
        initCompanyDetailInfo(staffInfo);
    }

}

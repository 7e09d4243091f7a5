/*
 * Shows a group's members so that some can be added to or removed from the mute blacklist or
 * whitelist; the intent's mute type and remove flag choose which. onCreate reads those extras and
 * builds the views, then initData requests the group info and the member list in parallel.
 * showDataIfReady waits for both, splits the members by mute status, and handleData picks the rows
 * to show and the IDs that may not be checked. Every check made from the list, the bottom strip or
 * select-all goes through checkedList, and confirming sends one mute-status change per checked ID.
 */
package cn.rongcloud.rce.ui.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.group.search.adapters.RemovedMembersRecyclerAdapter;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements the strip's item-click listener, so tapping a member in the bottom horizontal strip
 * toggles that ID through switchCheckStatus.
 */
public class GroupMemberListMuteActivity extends GroupMemberListActivity implements RemovedMembersRecyclerAdapter.RemoveRecycleItemClickListener {
    // onCreate 执行时通知 AppAspect 所用的连接点
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT = createOnCreateJoinPoint();

    private final static String TAG = GroupMemberListMuteActivity.class.getName();

    /**
     * Request code for GroupMemberSelectedRemovedActivity; onActivityResult acts only on results
     * that carry it.
     */
    private final static int GROUP_REMOVE_MEMBER = 0;

    /**
     * Set from getTargetId in onCreate and used as the group for setMembersMuteStatus.
     */
    private String groupId;
    /**
     * 禁言名单类型
     */
    private int type;
    /**
     * 列表显示是否被移除的成员true，还是未被移除的成员false
     */
    private boolean isRemoved;

    /**
     * 被选中的成员
     */
    private ArrayList<String> checkedList = new ArrayList<>();

    /**
     * 已在名单中、不可选中的成员
     */
    private List<String> unCheckableList = new ArrayList<>();

    /**
     * The select-all row is visible only when isRemoved. The bottom count and confirm bar appears
     * when adding, and the strip with its delete confirm appears when removing, in both cases only
     * while at least one ID is checked.
     */
    private View topSelectAllLayout;
    private View bottomSummaryConfirmLayout;
    private View bottomRecyclerConfirmLayout;
    private TextView selectCountButton;
    private TextView confirmButton;
    private TextView deletConfirm;

    /**
     * 当前显示的所有数据
     */
    private List<GroupMemberInfo> mCurrentAllData = new ArrayList<>();

    /**
     * 用以判断当前选中的状态
     */
    private int curSelState = 0;

    /**
     * 全部选中标识
     */
    private ImageView checkAllBox;

    private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;

    // 活动的标题，加载GroupInfo后刷新，updateActionBar始终使用该标题
    private String title;

    /**
     * Results of the two parallel requests; both must be non-null before the list is built.
     */
    private GroupInfo mGroupInfoTemp;
    private List<GroupMemberInfo> memberTemp;

    /**
     * Builds the static method-execution join point for onCreate once through the AspectJ runtime
     * Factory, so each onCreate only has to create the dynamic join point.
     */
    private static JoinPoint.StaticPart createOnCreateJoinPoint() {
        Factory factory = new Factory("GroupMemberListMuteActivity.java", GroupMemberListMuteActivity.class);
        return factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "cn.rongcloud.rce.ui.group.search.activities.GroupMemberListMuteActivity", "android.os.Bundle",
                        "savedInstanceState", "", "void"), 64);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes this as both this and target and the bundle as the argument, and AppAspect runs
        // before super.onCreate.
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are read after super.onCreate; type defaults to 0 and isRemoved to false when
        // they are absent.
        groupId = getTargetId();
        type = intent.getIntExtra(Const.GROUP_MUTE_TYPE, 0);
        isRemoved = intent.getBooleanExtra(Const.REMOVE, false);
        // initView finds the views, creates the strip adapter and runs updateSummary for the empty
        // state before initData starts the requests.
        initView();
        initData();
    }

    private void initView() {
        topSelectAllLayout = findViewById(R.id.membersSelectAll);
        bottomSummaryConfirmLayout = findViewById(R.id.layoutSummaryMember);
        bottomRecyclerConfirmLayout = findViewById(R.id.tag_relative_layout_container);
        checkAllBox = (ImageView) findViewById(R.id.selectAllCheckBox);
        selectCountButton = (TextView) findViewById(R.id.selectedCountTextView);
        deletConfirm = (TextView) findViewById(R.id.tag_delete_container);
        confirmButton = (TextView) findViewById(R.id.confirmButton);

        // The row, the count text, both confirm views, the checkbox and its label all route to
        // this activity's onClick.
        topSelectAllLayout.setOnClickListener(this);
        selectCountButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deletConfirm.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        findViewById(R.id.tv_select_all).setOnClickListener(this);
        initRemovedMemberRecycler();
        updateSummary();
    }

    private void initData() {

        // The two requests run in parallel. Each callback stores its result and calls showDataIfReady,
        // so arrival order does not matter. Only success callbacks exist, so if either request
        // fails the list is never filled.
        GroupTask.getInstance().getGroupInfo(getTargetId(), new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                mGroupInfoTemp = groupInfo;
                // The title is formatted with the member count and kept in the field, because the
                // updateActionBar override substitutes it for any centre text.
                title = String.format(getString(R.string.rce_group_members), mGroupInfoTemp.getMemberCnt());
                updateActionBar(false, null, null, title);
                showDataIfReady();
            }
        });

        GroupTask.getInstance().getGroupMemberList(getTargetId(), new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> members) {
                memberTemp = members;
                showDataIfReady();
            }
        });
    }

    /**
     * Returns until both responses have arrived. Members whose mute status is neither blacklist
     * nor whitelist go into neither list.
     */
    private void showDataIfReady() {
        if (mGroupInfoTemp == null || memberTemp == null) {
            return;
        }
        List<GroupMemberInfo> whiteList = new ArrayList<>();
        List<GroupMemberInfo> blackList = new ArrayList<>();

        for (GroupMemberInfo groupMemberInfo : memberTemp) {
            if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                blackList.add(groupMemberInfo);
            } else if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                whiteList.add(groupMemberInfo);
            }
        }

        List<GroupMemberInfo> list = handleData(memberTemp, whiteList, blackList);
        onDataReady(mGroupInfoTemp, list);
    }

    /**
     * When isSelected() is true and members are being added, the full member list is shown and
     * current members of the chosen list become uncheckable; when removing, only that list is
     * shown. When isSelected() is false, only the list of the chosen type is shown, and any other
     * type gives an empty list. Example: A on the blacklist, B on the whitelist, C normal, type
     * black. Adding shows [A, B, C] with A uncheckable; removing shows [A].
     */
    private List<GroupMemberInfo> handleData(List<GroupMemberInfo> allGroupMemberList, List<GroupMemberInfo> whiteList, List<GroupMemberInfo> blackList) {
        List<GroupMemberInfo> list = new ArrayList<>();

        if (isSelected()) {
            if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {

                if (!isRemoved) { // 黑名单
                    initUnCheckableList(blackList);
                    // This is the memberTemp list object itself, not a new list.
                    list = allGroupMemberList;
                } else {
                    list = blackList;
                }
            } else if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) { // 白名单

                if (isRemoved) {
                    list = whiteList;
                } else {
                    initUnCheckableList(whiteList);
                    list = allGroupMemberList;
                }
            }
        } else {
            if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
                list = blackList;
            } else if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                list = whiteList;
            }
        }
        // selectAll and checkSelections measure the selection against this list.
        mCurrentAllData = list;
        return list;
    }

    /**
     * Skips null entries. Also drops each recorded ID from checkedList, so a member already on the
     * list is not left checked.
     */
    private void initUnCheckableList(List<GroupMemberInfo> unableList) {
        for (GroupMemberInfo groupMemberInfo : unableList) {
            if (groupMemberInfo == null) { // 判空
                continue;
            }
            unCheckableList.add(groupMemberInfo.getMemberId());
            // 已在名单中的成员从选中列表移除
            if (checkedList.contains(groupMemberInfo.getMemberId())) {
                checkedList.remove(groupMemberInfo.getMemberId());
            }
        }
    }

    @Override
    protected void onDataReady(GroupInfo groupInfo, List<GroupMemberInfo> allGroupMemberList) {
        // Only forwards to the superclass.
        super.onDataReady(groupInfo, allGroupMemberList);
    }

    @Override
    protected int onResolveContentLayout() {
        return R.layout.rec_search_group_mute_activity_layout;
    }

    @Override
    public void onGroupMemberItemCheck(String memberId, boolean checked) {
        // Toggles the ID and ignores the checked flag passed in.
        switchCheckStatus(memberId);
    }

    @Override
    public void notifyDateSetChanged() {
        removeMembersRecyclerAdapter.notifyDataSetChanged();
        updateSummary();
        super.notifyDateSetChanged();
    }

    @Override
    public void onGroupMemberItemClick(String memberId) {
        JumpRContactDetailUtils.JumpRContactDetail(memberId);
    }

    @Override
    public CheckStatus getGroupMemberCheckStatus(String memberId) {
        if (checkedList.contains(memberId)) {
            return CheckStatus.CHECKED;
        }
        return CheckStatus.UN_CHECKED;
    }

    /**
     * A checked ID can always be unchecked. An unchecked ID is added only if it is not in
     * unCheckableList.
     */
    private void switchCheckStatus(String memberId) {
        RLog.d(TAG, "check memberid -> " + memberId);
        if (checkedList.contains(memberId)) {
            checkedList.remove(memberId);
        } else if (!unCheckableList.contains(memberId)) {
            checkedList.add(memberId);
        }
        curSelState = checkSelections();
        notifyDateSetChanged();
    }

    /**
     * Example: with 3 IDs checked, the count text is formatted with 3, both buttons are enabled
     * and coloured primary, and the strip or the summary bar shows depending on isRemoved. With 0
     * checked, both are disabled and grey and both bottom layouts are hidden.
     */
    private void updateSummary() {
        updateAllCheckView();

        if (checkedList.size() > 0) {
            selectCountButton.setEnabled(true);
            confirmButton.setEnabled(true);
            selectCountButton.setText(getResources().getString(R.string.rce_selected_contacts_count, checkedList.size()));
            selectCountButton.setTextColor(getResources().getColor(R.color.color_primary));
            confirmButton.setTextColor(getResources().getColor(R.color.color_primary));
            if (isRemoved) {
                bottomRecyclerConfirmLayout.setVisibility(View.VISIBLE);
                bottomSummaryConfirmLayout.setVisibility(View.GONE);
            } else {
                bottomRecyclerConfirmLayout.setVisibility(View.GONE);
                bottomSummaryConfirmLayout.setVisibility(View.VISIBLE);
            }
        } else {
            selectCountButton.setTextColor(getResources().getColor(R.color.color_gray_text));
            confirmButton.setTextColor(getResources().getColor(R.color.color_gray_text));
            selectCountButton.setEnabled(false);
            confirmButton.setEnabled(false);
            bottomSummaryConfirmLayout.setVisibility(View.GONE);
            bottomRecyclerConfirmLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps state 0, 1 and 2 to the empty, partial and full checkbox icons; any other state is only
     * logged and leaves the icon unchanged.
     */
    private void updateAllCheckView() {
        if (isRemoved) {
            topSelectAllLayout.setVisibility(View.VISIBLE);
        } else {
            topSelectAllLayout.setVisibility(View.GONE);
        }

        curSelState = checkSelections();

        switch (curSelState) {
            case 0:
                checkAllBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                break;
            case 1:
                checkAllBox.setImageResource(R.drawable.rce_ic_check_partial);
                break;
            case 2:
                checkAllBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                break;
            default:
                RLog.w(TAG, "selection state is " + curSelState + ", should check the checklist");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Any of the three select-all views selects everything from state 0 or 1 and clears from
        // state 2. State -1 returns without a refresh.
        if (view.getId() == R.id.membersSelectAll || view.getId() == R.id.selectAllCheckBox || view.getId() == R.id.tv_select_all) {
            switch (curSelState) {
                case 0:
                case 1:
                    selectAll();
                    break;
                case 2:
                    clearSelections();
                    break;
                default:
                    RLog.w(TAG, "curSelState is illegal!");
                    return;
            }
            notifyDateSetChanged();
        } else if (view.getId() == R.id.selectedCountTextView) {
            onCheckedCountClick();
        } else if (view.getId() == R.id.confirmButton) {
            onConfirmClick();
        } else if (view.getId() == R.id.tag_delete_container) {
            // The strip's delete confirm submits exactly as the summary bar's confirm button does.
            onConfirmClick();
        }
    }

    /**
     * 全选，当前页全选，有几个选中几个
     */
    private void selectAll() {
        // Adds each non-null member's ID once and sets the state to 2 directly; the following
        // notifyDateSetChanged recomputes it.
        if (mCurrentAllData == null) {
            return;
        }

        for (GroupMemberInfo groupMemberInfo : mCurrentAllData) {
            if (groupMemberInfo == null) {
                continue;
            }
            if (!checkedList.contains(groupMemberInfo.getMemberId())) {
                checkedList.add(groupMemberInfo.getMemberId());
            }
        }
        curSelState = 2;
    }

    /**
     * 清空所有选中
     */
    private void clearSelections() {
        checkedList.clear();
        curSelState = 0;
    }

    /**
     * Compares sizes only, not IDs. With 5 rows shown: 5 checked gives 2, 2 checked gives 1, and 0
     * checked gives 0. More checks than rows gives -1, which the callers log or reject.
     */
    private int checkSelections() {
        if (mCurrentAllData.size() == 0) {
            return 0;
        }

        if (checkedList.size() == mCurrentAllData.size()) {
            return 2;
        }

        if (checkedList.size() < mCurrentAllData.size() && checkedList.size() > 0) {
            return 1;
        }

        if (checkedList.size() == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Does nothing with zero checks. Otherwise it sends checkedList as "selectedContacts" together
     * with the target ID.
     */
    private void onCheckedCountClick() {
        if (checkedList.size() > 0) {
            Intent intent = new Intent(this, GroupMemberSelectedRemovedActivity.class);
            intent.putStringArrayListExtra("selectedContacts", checkedList);
            intent.putExtra(Const.TARGET_ID, getTargetId());
            startActivityForResult(intent, GROUP_REMOVE_MEMBER);
        }
    }

    /**
     * The other screen returns the IDs deleted there under Const.REMOVE, and these are unchecked
     * here. Example: checked [a, b, c] and returned [b] leaves [a, c].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == GROUP_REMOVE_MEMBER) {
                ArrayList<String> removeIdList = data.getStringArrayListExtra(Const.REMOVE);
                checkedList.removeAll(removeIdList);
                notifyDateSetChanged();
            }
        }
    }

    /**
     * Builds one GroupMemberMuteInfo per checked ID. When removing, the status is NORMAL; when
     * adding, it is WHITELIST or BLACKLIST by type, and any other type leaves the status unset.
     * With zero checks, no request is sent.
     */
    private void onConfirmClick() {
        ArrayList<GroupMemberMuteInfo> list = new ArrayList<>();
        ArrayList<String> listSelected = new ArrayList<>();
        if (checkedList != null && checkedList.size() > 0) {
            for (String memberId : checkedList) {
                GroupMemberMuteInfo groupMemberMuteInfo = new GroupMemberMuteInfo();
                groupMemberMuteInfo.setMemberId(memberId);
                if (isRemoved) {
                    groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.NORMAL);
                } else {
                    if (type == GroupTask.MemberMuteStatusType.WHITE.getValue()) {
                        groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
                    } else if (type == GroupTask.MemberMuteStatusType.BLACK.getValue()) {
                        groupMemberMuteInfo.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST);
                    }
                }
                list.add(groupMemberMuteInfo);
                listSelected.add(memberId);
            }
            final LoadingDialog loadingDialog = LoadingDialog.create(this);
            loadingDialog.show();
            // Sends all changes in one request while the loading dialog is shown.
            GroupTask.getInstance().setMembersMuteStatus(groupId, list, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selectedContacts", listSelected);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                    super.onFalseOnUiThread(rceErrorCode);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(GroupMemberListMuteActivity.this, getResources().getString(R.string.rce_group_mute_request_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 初始化移除列表
     */
    private void initRemovedMemberRecycler() {
        // The strip is a horizontal RecyclerView created in code and added to the container. The
        // adapter gets this activity both as context and as the click listener.
        FrameLayout bottomRecycleContainer = (FrameLayout) findViewById(R.id.tag_recycler_view_container);
        RecyclerView recycler = new RecyclerView(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(manager);
        bottomRecycleContainer.addView(recycler);
        removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter(this, this);
        recycler.setAdapter(removeMembersRecyclerAdapter);
        // The adapter is given checkedList itself, and notifyDateSetChanged refreshes it after
        // each change.
        removeMembersRecyclerAdapter.setData(checkedList);
    }

    @Override
    public void onRemoveRecycleItemClick(String memberId) {
        switchCheckStatus(memberId);
    }


    @Override
    public void updateActionBar(boolean isShowAddBtn, String leftText, String rightText, String centerText) {
        super.updateActionBar(isShowAddBtn, leftText, rightText, title);
    }
}

/*
 * Shows a group's members in a list view and a search view, two fragments hosted by a searchable
 * activity base, and keeps one ordered member list plus an id map that both fragments read.
 * initFragments reads the group id and selection flag from the launching intent and wires this
 * activity into both fragments as status provider and listener. A subclass loads the data and
 * calls onDataReady, which stores the group info, rebuilds the list with the manager first, hands
 * it to both fragments and subscribes to EventBus. Events then close the screen, reload members
 * when the manager changes, or patch a member's name and portrait.
 */
package cn.rongcloud.rce.ui.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.group.search.fragments.GroupMemberListFragment;
import cn.rongcloud.rce.ui.group.search.fragments.GroupMemberSearchFragment;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberCheckStatusProvider;
import cn.rongcloud.rce.ui.group.search.interfaces.GroupMemberInfoProvider;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemCheckListener;
import cn.rongcloud.rce.ui.group.search.interfaces.OnGroupMemberItemClickListener;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.searchx.BaseSearchableActivity;
import cn.rongcloud.rce.ui.searchx.SearchSupportFragment;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberListActivity extends BaseSearchableActivity implements
    GroupMemberCheckStatusProvider, OnGroupMemberItemCheckListener,
    OnGroupMemberItemClickListener, GroupMemberInfoProvider {

  private GroupInfo mGroupInfo;
  private GroupMemberSearchFragment searchFragment;
  private GroupMemberListFragment contentFragment;
  private String targetId;
  private boolean isSelected;
  /**
   * Keyed by member id and holding the same objects as allMembers, so editing an entry found here
   * also changes the row the fragments show.
   */
  private HashMap<String, GroupMemberInfo> allMap = new HashMap<>();
  /**
   * Passed to both fragments in onDataReady and later refilled in place, so the list reference
   * itself never changes.
   */
  private ArrayList<GroupMemberInfo> allMembers = new ArrayList<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Runs before super.onCreate so the fields returned by onResolveContentFragment and
    // onResolveSearchFragment are already set whenever the base class asks for them.
    initFragments(getIntent());
    super.onCreate(savedInstanceState);
  }

  protected void onDataReady(GroupInfo groupInfo, List<GroupMemberInfo> groupMemberList) {
    setGroupInfo(groupInfo);
    updateAllMembersData(groupMemberList);
    contentFragment.onDataReady(allMembers);
    searchFragment.onDataReady(allMembers);
    // Subscribing only after mGroupInfo is set keeps the GroupInfoUpdateEvent handler from reading
    // a null group; onDestroy unregisters.
    EventBus.getDefault().register(this);
  }

  private void updateAllMembersData(List<GroupMemberInfo> groupMemberList) {
    allMembers.clear();
    allMap.clear();
    // For members [A, M, B] with manager M this yields [M, A, B]. In select mode the current user
    // is left out of both the list and the map, even when that user is the manager.
    for (GroupMemberInfo info : groupMemberList) {
      // 选人模式下过滤当前登录用户
      if (isSelected && IMTask.IMKitApi.getCurrentUserId().equals(info.getMemberId())){
        continue;
      }
      // Only the manager is inserted at index 0, so the rest keep their server order after it.
      if (mGroupInfo.getManagerId().equals(info.getMemberId())) {
        allMembers.add(0, info);
      } else {
        allMembers.add(info);
      }
      allMap.put(info.getMemberId(), info);
    }
  }

  @Override
  protected Fragment onResolveContentFragment() {
    return contentFragment;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
    return (T) searchFragment;
  }

  private void initFragments(Intent intent) {
    targetId = intent.getStringExtra(Const.TARGET_ID);
    isSelected = intent.getBooleanExtra(Const.IS_SELECT, false);
    contentFragment = new GroupMemberListFragment();
    searchFragment = new GroupMemberSearchFragment();
    contentFragment.setGroupMemberCheckStatusProvider(this);
    contentFragment.setOnGroupMemberItemCheckListener(this);
    contentFragment.setOnGroupMemberItemClickListener(this);
    contentFragment.setSelectMode(isSelected);
    searchFragment.setGroupMemberCheckStatusProvider(this);
    searchFragment.setOnGroupMemberItemCheckListener(this);
    searchFragment.setOnGroupMemberItemClickListener(this);
    searchFragment.setSelectMode(isSelected);
    searchFragment.setGroupId(targetId);
  }

  public void notifyDateSetChanged() {
    contentFragment.notifyDataSetChanged();
    searchFragment.notifyDataSetChanged();
  }

  public GroupMemberInfo getMemberInfoById(String memberId) {
    return allMap.get(memberId);
  }

  public void onEventMainThread(Event.BackToConversationListEvent event) {
    finish();
  }

  public void onEventMainThread(final Event.GroupInfoUpdateEvent event) {
    final GroupInfo groupInfo = event.getGroupInfo();
    // TextUtils.equals also copes with a null id, and events for other groups are dropped.
    if (!TextUtils.equals(targetId, groupInfo.getId())) {
      return;
    }
    // Only a manager change is acted on, since it alters the ordering. Other changes leave
    // mGroupInfo as it was.
    if (!mGroupInfo.getManagerId().equals(groupInfo.getManagerId())) {
      if (TextUtils.isEmpty(targetId)) {
        return;
      }
      GroupTask.getInstance().getGroupMemberList(targetId,
          new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfos) {
              // Group info and member list are replaced together, only once the new members
              // arrive.
              setGroupInfo(event.getGroupInfo());
              updateAllMembersData(groupMemberInfos);
              notifyDateSetChanged();
            }
          });
    }
  }

  public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
    StaffInfo staffInfo = event.getStaffInfo();
    GroupMemberInfo memberInfo = allMap.get(staffInfo.getUserId());
    // 更新的人员不在本群时忽略
    if (memberInfo == null) {
      return;
    }
    memberInfo.setName(staffInfo.getName());
    memberInfo.setPortraitUrl(staffInfo.getPortraitUrl());
    notifyDateSetChanged();
  }

  private void setGroupInfo(GroupInfo groupInfo) {
    mGroupInfo = groupInfo;
    contentFragment.setGroupInfo(groupInfo);
    searchFragment.setGroupInfo(groupInfo);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  public String getTargetId() {
    return targetId;
  }

  public boolean isSelected() {
    return isSelected;
  }

  @Override public void onGroupMemberItemClick(String memberId) {
  }

  @Override public void onGroupMemberItemCheck(String memberId, boolean isChecked) {
  }

  /**
   * Always null here; the edit subclass supplies a real status.
   */
  @Override public CheckStatus getGroupMemberCheckStatus(String memberId) {
    return null;
  }

  @Override public GroupMemberInfo getGroupMemberInfo(String memberId) {
    return allMap.get(memberId);
  }
}

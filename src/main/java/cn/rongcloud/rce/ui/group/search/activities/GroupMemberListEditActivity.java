/*
 * Builds on the member list screen to load a group, open member details, and pick members to
 * remove from it. initData sends two requests and calls the parent's onDataReady once both results
 * are held. Picked ids live in checkedList, which sets the check status reported to both
 * fragments, the horizontal preview of picked members and whether the bottom bar shows. Each
 * toggle goes through switchCheckStatus and ends in notifyDateSetChanged, which refreshes all
 * three. The delete button asks for confirmation, sends checkedList to the server and, on success,
 * finishes with RESULT_OK.
 */
package cn.rongcloud.rce.ui.group.search.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.group.search.adapters.RemovedMembersRecyclerAdapter;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.imkit.model.GroupUserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListEditActivity extends GroupMemberListActivity
    implements RemovedMembersRecyclerAdapter.RemoveRecycleItemClickListener {

  private View bootmLayout;
  private String title;
  private TextView deleteTextView;
  private FrameLayout mSelectPreview;
  private RemovedMembersRecyclerAdapter removeMembersRecyclerAdapter;
  /**
   * The same list object is handed to the preview adapter, so the preview always reflects it after
   * a refresh.
   */
  private ArrayList<String> checkedList = new ArrayList<>();

  /**
   * Both stay null until their request returns; showDataIfReady treats null as "not arrived yet".
   */
  private GroupInfo mGroupInfoTemp;
  private List<GroupMemberInfo> memberTemp;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After super.onCreate, so getTargetId already holds the id read from the intent.
    initData();
    initRemovedMemberRecycler();
  }

  /**
   * The two requests can finish in either order, so each callback tries showDataIfReady. Only the
   * later arrival finds both values set and builds the list.
   */
  private void initData() {
    GroupTask.getInstance().getGroupInfo(getTargetId(), new SimpleResultCallback<GroupInfo>() {
      @Override public void onSuccessOnUiThread(GroupInfo groupInfo) {
        mGroupInfoTemp = groupInfo;
        if(isSelected()){
          title = getString(R.string.rce_remove_group_member);
        } else{
          // The member count fills the string's placeholder, for example 12 for a twelve-member
          // group.
          title =  String.format(getString(R.string.rce_group_members),mGroupInfoTemp.getMemberCnt());
        }
        updateActionBar(false, null, null,title);
        showDataIfReady();
      }
    });
    GroupTask.getInstance().getGroupMemberList(getTargetId(),
        new SimpleResultCallback<List<GroupMemberInfo>>() {
          @Override public void onSuccessOnUiThread(List<GroupMemberInfo> groupMemberInfo) {
            memberTemp = groupMemberInfo;
            showDataIfReady();
          }
        });
  }

  private void showDataIfReady() {
    // If the group info arrives first, memberTemp is still null and nothing happens; the member
    // list callback then finds both set and builds the screen.
    if (mGroupInfoTemp!=null&&memberTemp!=null) {
      onDataReady(mGroupInfoTemp,memberTemp);
    }
  }

  @Override public void onGroupMemberItemClick(String memberId) {
    startStaffDetail(getMemberInfoById(memberId));
  }

  @Override public void onGroupMemberItemCheck(String memberId, boolean isChecked) {
    switchCheckStatus(memberId);
  }

  public void switchCheckStatus(String memberId) {
    CheckStatus checkStatus = getGroupMemberCheckStatus(memberId);
    // getGroupMemberCheckStatus here returns only CHECKED or UN_CHECKED, so each call flips
    // membership: an absent id "a" is added, a second call removes it. An id is added only when
    // absent, so it never appears twice.
    switch (checkStatus) {
      case CHECKED:
        checkedList.remove(memberId);
        break;
      case UN_CHECKED:
        checkedList.add(memberId);
        break;
      default:
        break;
    }
    notifyDateSetChanged();
  }

  private void startStaffDetail(final GroupMemberInfo groupMemberInfo) {
    // The detail page opens straight away; the nickname refresh follows whenever the staff info
    // returns, and robots are skipped.
    UserTask.getInstance().getStaffInfo(groupMemberInfo.getMemberId(),
        new SimpleResultCallback<StaffInfo>() {
          @Override public void onSuccessOnUiThread(StaffInfo staffInfo) {
            if (staffInfo.getUserType() != UserType.ROBOT) {
              updateNickName(staffInfo, groupMemberInfo);
            }
          }
        });
    JumpRContactDetailUtils.JumpRContactDetail(groupMemberInfo.getMemberId());
  }

  private void updateNickName(final StaffInfo staffInfo, final GroupMemberInfo oldGourpMemberInfo){
    GroupTask.getInstance().getGroupMemberNickNameFromServer(getTargetId(), staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
      @Override
      public void onSuccessOnUiThread(GroupSingleMemberInfo groupSingleMemberInfo) {
        if(groupSingleMemberInfo != null) {
          GroupUserInfo groupUserInfo = GroupTask.getInstance().getGroupUserInfo(staffInfo, groupSingleMemberInfo);
          if(groupUserInfo != null) {
            // The IM cache is refreshed whenever the server returns group user info, even when the
            // nickname is unchanged.
            IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
            String nicknName = oldGourpMemberInfo.getNickName();
            // This reduces to: the local nickname is empty or differs from the server's. Only then
            // is it overwritten and the lists redrawn.
            if(TextUtils.isEmpty(nicknName)
                    || (!TextUtils.isEmpty(nicknName) && !nicknName.equals(groupSingleMemberInfo.getNickName()))) {
              oldGourpMemberInfo.setNickName(groupSingleMemberInfo.getNickName());
              notifyDateSetChanged();
            }
          }
        }
      }
    });
  }

  @Override public CheckStatus getGroupMemberCheckStatus(String memberId) {
    return checkedList.contains(memberId) ? CheckStatus.CHECKED : CheckStatus.UN_CHECKED;
  }

  @Override protected int onResolveContentLayout() {
    return R.layout.rec_search_group_activity_layout;
  }

  private void initRemovedMemberRecycler() {
    bootmLayout = findViewById(R.id.tag_relative_layout_container);
    mSelectPreview = (FrameLayout) findViewById(R.id.tag_recycler_view_container);
    deleteTextView = (TextView) findViewById(R.id.tag_delete_container);

    FrameLayout removedMembers = (FrameLayout) findViewById(R.id.tag_recycler_view_container);
    TextView deleteButton = (TextView) findViewById(R.id.tag_delete_container);

    // A horizontal RecyclerView is built in code and placed inside the preview container from the
    // layout.
    RecyclerView recyclerView = new RecyclerView(this);
    LinearLayoutManager llManager = new LinearLayoutManager(this);
    llManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(llManager);
    removedMembers.addView(recyclerView);
    removeMembersRecyclerAdapter = new RemovedMembersRecyclerAdapter(this, this);
    removeMembersRecyclerAdapter.setData(checkedList);
    recyclerView.setAdapter(removeMembersRecyclerAdapter);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
       PromptDialog.newInstance(GroupMemberListEditActivity.this,"",getString(R.string.rce_remove_selected_member))
           .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
             @Override public void onPositiveButtonClicked() {
               final LoadingDialog dialog = LoadingDialog.create(GroupMemberListEditActivity.this).show();
               // The whole checkedList is sent. On failure the dialog closes and the error message
               // is shown, and the selection stays as it was so the user can retry.
               GroupTask.getInstance().removeMemberFromGroup(getTargetId(),checkedList, new BooleanResultCallback() {
                 @Override public void onTrueOnUiThread() {
                   dialog.dismiss();
                   Toast.makeText(GroupMemberListEditActivity.this, R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                   Intent data = new Intent();
                   // The result intent carries no extras; RESULT_OK alone reports that members
                   // were removed.
                   setResult(RESULT_OK, data);
                   GroupMemberListEditActivity.this.finish();
                 }

                 @Override public void onFalseOnUiThread(RceErrorCode errorCode) {
                   super.onFalseOnUiThread(errorCode);
                   dialog.dismiss();
                   Toast.makeText(GroupMemberListEditActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                 }
               });
             }

             @Override public void onNegativeButtonClicked() {
             }
           }).show();
      }
    });
  }

  public void updateBottomLayout() {
    // The bottom bar shows only while at least one member is picked.
    if (checkedList.size() > 0) {
      bootmLayout.setVisibility(View.VISIBLE);
    } else {
      bootmLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Every caller, including the parent's staff and manager update handlers, also refreshes the
   * bottom bar and the preview through this override.
   */
  @Override public void notifyDateSetChanged() {
    super.notifyDateSetChanged();
    updateBottomLayout();
    removeMembersRecyclerAdapter.notifyDataSetChanged();
  }

  @Override public void updateActionBar(boolean isSearchMode, String leftTitle, String rightTitle, String fragmentTitle) {
    // Whatever fragmentTitle a caller passes, the stored title is shown instead; it is null until
    // the group info request returns.
    super.updateActionBar(isSearchMode, leftTitle, rightTitle, title);
  }

  @Override public void onRemoveRecycleItemClick(String memberId) {
    // Tapping a member in the preview unpicks them through the same toggle the list uses.
    switchCheckStatus(memberId);
  }
}

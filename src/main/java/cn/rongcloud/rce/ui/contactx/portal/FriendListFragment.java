/*
 * Shows the current user's friend list, with the file-transfer robot as its first entry, above a
 * new-friend-request entry that carries an unread badge. onViewCreated starts two independent
 * async requests, one for the friend list and one for the robot's info. Each callback, on success
 * or failure, calls initFriendList, which counts down a two-count latch and only fills the adapter
 * or shows the empty layout once both requests have answered. The fragment is registered on the
 * Rong event bus from onCreateView to onDestroy, so friend-request events keep the badge current.
 * Item clicks go to a host listener if one is set; otherwise they open robot detail or contact
 * detail.
 */
package cn.rongcloud.rce.ui.contactx.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.ui.contact.NewFriendsListActivity;
import cn.rongcloud.rce.ui.contact.RobotDetailActivity;
import cn.rongcloud.rce.ui.contactx.common.OnStaffItemClickListener;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 我的好友
 */

public class FriendListFragment extends BaseStaffListFragment implements View.OnClickListener, OnStaffItemClickListener {

    private List<StaffInfo> mFriendList;
    /**
     * Tracks how many load callbacks are still outstanding; loadFriends creates it with a count of
     * 2 and initFriendList counts it down.
     */
    private CountDownLatch mCountDown;
    /**
     * Set in loadFriends; onStaffItemClick compares clicked ids with it to pick the robot detail
     * screen.
     */
    private String fileTransferRobotId;

    private RelativeLayout emptyLayout;

    protected LinearLayout  newFriendLayout;
    private TextView        remindCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_contactx_friends_fragment, container, false);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.emptyLayout);
        newFriendLayout = (LinearLayout) view.findViewById(R.id.newFriendLayout);
        remindCount = (TextView) view.findViewById(R.id.tv_friend_request_remind);

        // Lets onEventMainThread receive friend-request events; onDestroy removes the
        // registration.
        RongContext.getInstance().getEventBus().register(this);

        newFriendLayout.setOnClickListener(this);

        // Seeds the badge with the current unread count, so it is right before any event arrives.
        upDateRemind(FriendTask.getInstance().getFriendRequestUnreadCount());
        setWaterMark(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because initFriendList touches emptyLayout
        // and the list views.
        loadFriends();
    }

    @Override
    protected BaseStaffListAdapter onResolveAdapter() {
        StaffListAdapter staffListAdapter = new StaffListAdapter(this);
        staffListAdapter.setOnStaffItemClickListener(this);
        return staffListAdapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newFriendLayout) {
            Intent intent = new Intent(getActivity(), NewFriendsListActivity.class);
            startActivity(intent);
        }
    }

    private void setWaterMark(View view) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            view.setBackground(new WaterMark.Builder(getActivity())
                    .build()
                    .getBitmapDrawable());
        }
    }

    private void loadFriends() {
        mFriendList = new ArrayList<>();
        //因为loadFriends()里有两次异步请求，需要等待后才执行initFriendList()
        mCountDown = new CountDownLatch(2);

        //获取好友列表
        FriendTask.getInstance().getFriendList(new SimpleResultCallback<List<StaffInfo>>() {

            @Override
            public void onSuccessOnUiThread(List<StaffInfo> result) {
                // An empty result adds nothing, but initFriendList is still called so the latch
                // still counts down.
                if (result.size() > 0) {
                    mFriendList.addAll(result);
                }
                initFriendList();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rce) {
                super.onFailOnUiThread(rce);
                // Failure also counts down, so the latch reaches zero and the list can still show
                // whatever the robot request supplied.
                initFriendList();
            }
        });

        //获取文件助手信息，作为好友列表的第一个元素
        fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
        UserTask.getInstance().getRobotUserInfo(fileTransferRobotId, new SimpleResultCallback<UserBasicInfo>() {

            @Override
            public void onSuccessOnUiThread(UserBasicInfo info) {
                // Returns early when the fragment is detached, since getResources below needs an
                // attached fragment.
                if (!isAdded()) {
                    return;
                }
                StaffInfo staffInfo = new StaffInfo();
                // The display name is a local string resource rather than the robot's own name;
                // only the id, user type and portrait are taken from info.
                staffInfo.setName(FriendListFragment.this.getResources().getString(R.string.rce_file_transfer));
                staffInfo.setId(info.getId());
                staffInfo.setUserType(info.getUserType());
                staffInfo.setPortraitUrl(info.getPortraitUrl());

                List<StaffInfo> list = new ArrayList<>();
                list.add(staffInfo);

                for (StaffInfo friend : list) {
                    // Inserting at index 0 keeps the robot first whichever callback finishes
                    // first: friends [A,B] then robot gives [robot,A,B]; robot first gives
                    // [robot], then addAll appends A and B.
                    mFriendList.add(0, friend);
                }
                initFriendList();
            }

            @Override
            public void onFailOnUiThread(RceErrorCode rce) {
                super.onFailOnUiThread(rce);
                initFriendList();
            }
        });

    }

    private void initFriendList() {
        // With the count starting at 2, the first call leaves 1 and returns; the second reaches 0
        // and renders.
        mCountDown.countDown();
        if (mCountDown.getCount() > 0) {
            return;
        }

        // Reached when both requests failed or returned nothing; the list is hidden and the empty
        // layout shown.
        if (mFriendList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else {
            baseStaffListAdapter.setStaffList(mFriendList);
            baseStaffListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStaffItemClick(String staffId) {
        // When a host has set a listener, it receives the id and this fragment opens no screen.
        if(onStaffItemClickListener != null){
            onStaffItemClickListener.onStaffItemClick(staffId);
        }else {
            // The robot's id opens RobotDetailActivity with the id under Const.USER_ID; any other
            // id goes through the contact-detail route.
            if(fileTransferRobotId.equals(staffId)){
                Intent intent = new Intent(getContext(), RobotDetailActivity.class);
                intent.putExtra(Const.USER_ID, fileTransferRobotId);
                startActivity(intent);
            }else{
                JumpRContactDetailUtils.JumpRContactDetail(staffId);
            }
        }
    }

    /**
     * The event bus calls this on the main thread with the latest unread request count.
     */
    public void onEventMainThread(Event.FriendRequestEvent event) {
        upDateRemind(event.getRequestUnreadCount());
    }

    private void upDateRemind(int count) {
        // A count of zero or less hides the badge; a positive count shows it as text.
        if (count > 0) {
            remindCount.setVisibility(View.VISIBLE);
            remindCount.setText(String.valueOf(count));
        }
        else {
            remindCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        RongContext.getInstance().getEventBus().unregister(this);
    }
}

/*
 * Shows the receivers of a pin message, lets the user add receivers through a picker or delete
 * them, and hands the final list back to the caller. Two lists are kept in step: the receiver ids
 * that arrive in the intent and the staff records loaded for those ids, which feed the on-screen
 * rows. Every edit rebuilds the rows from the staff list. Leaving by the back action or the back
 * button returns that staff list under "selectedContacts".
 */
package cn.rongcloud.rce.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinReceiverListActivity extends PinGeneralListActivity {

    /**
     * Request code checked in onActivityResult so that only the picker's result is handled.
     */
    private static final int REQUEST_SELECT_RECEIPT = 1;
    /**
     * User ids of the current receivers, kept aligned with pinReceiverList and passed to the
     * picker as the pre-checked ids.
     */
    private ArrayList<String> receiverIdList;
    private ArrayList<StaffInfo> pinReceiverList;
    private boolean isFromDetail;
    private int pinType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so that the BackToConversationListEvent
        // handler can close this screen while it exists.
        EventBus.getDefault().register(this);
        pinReceiverList = new ArrayList<>();
        receiverIdList = getIntent().getStringArrayListExtra("receiver_id_list");
        isFromDetail = getIntent().getBooleanExtra("pinIsFromDetail", false);
        pinType = getIntent().getIntExtra("pinType", 0);
        // The add option is hidden for the incoming pin type and shown for any other type.
        setOptionVisibility(pinType == PinTask.PinMessageType.INCOMING.getValue() ? View.GONE : View.VISIBLE);
        // Receivers can be deleted only when the screen was not opened from the pin detail view.
        setShowDeleteView(!isFromDetail);
        // Staff records load asynchronously, so the rows and the item click handler are set only
        // once they arrive on the UI thread.
        UserTask.getInstance().getStaffInfoList(receiverIdList, new SimpleResultCallback<List<StaffInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfoList) {
                for (StaffInfo staffInfo : staffInfoList) {
                    pinReceiverList.add(staffInfo);
                }
                setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onListItemClickListener(ListItemModel model) {
                        JumpRContactDetailUtils.JumpRContactDetail(model.getStaffInfo().getUserId());
                    }
                });
                notifyDataSetChange(getModelList(pinReceiverList));
            }
        });
    }

    @Override
    public void setOptionClickEvent() {
        Intent targetIntent = new Intent(PinReceiverListActivity.this, PinAddMemberSelectActivity.class);
        // The reversal is done in place on the id list that the other methods share, before that
        // list is handed to the picker.
        Collections.reverse(receiverIdList);
        targetIntent.putStringArrayListExtra(BasePickActivity.INITIAL_CHECKED_IDS, receiverIdList);
        startActivityForResult(targetIntent, REQUEST_SELECT_RECEIPT);
    }

    @Override
    public void setBackClickEvent() {
        setBackIntent();
    }

    @Override
    public void onBackPressed() {
        setBackIntent();
        super.onBackPressed();
    }

    /**
     *  选择接收人回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_RECEIPT || resultCode != RESULT_OK || data == null) {
            return;
        }
        // From the detail view, picked contacts are appended and any id already present is
        // skipped, so existing receivers stay. Otherwise the picker's list replaces the whole
        // receiver list.
        if (isFromDetail) {
            ArrayList<StaffInfo>selectContacts = data.getParcelableArrayListExtra("selectedContacts");
            for (StaffInfo staffInfo : selectContacts) {
                if (!receiverIdList.contains(staffInfo.getUserId())) {
                    pinReceiverList.add(staffInfo);
                }
            }
        } else {
            pinReceiverList = data.getParcelableArrayListExtra("selectedContacts");
        }
        Collections.reverse(pinReceiverList);
        // 去掉当前用户自己
        StaffInfo removeInfo = null;
        String userId = IMTask.IMKitApi.getCurrentUserId();
        for (StaffInfo receiver : pinReceiverList) {
            if (receiver.getUserId().equals(userId)) {
                removeInfo = receiver;
                break;
            }
        }
        // Removal happens after the loop, because removing inside the for-each would fail the
        // iteration. Only the first match is removed.
        if (null != removeInfo) {
            pinReceiverList.remove(removeInfo);
        }
        // The id list is rebuilt from the staff list so both hold the same users in the same
        // order; for example, staff [B, A] gives ids [B, A].
        receiverIdList.clear();
        for (StaffInfo staffInfo : pinReceiverList) {
            receiverIdList.add(staffInfo.getUserId());
        }
        notifyDataSetChange(getModelList(pinReceiverList));
    }
    /**
     * 点击删除接收人回调
     */
    @Override
    public void setDeleteOnClick(ListItemModel model) {
        // The record and its id are removed together, keeping both lists in step.
        pinReceiverList.remove(model.getStaffInfo());
        receiverIdList.remove(model.getStaffInfo().getUserId());
        notifyDataSetChange(getModelList(pinReceiverList));
    }
    /**
     * 设置返回的Intent
     */
    private void setBackIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The caller receives full staff records rather than only ids.
        intent.putExtra("selectedContacts", pinReceiverList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds one row per staff record. The portrait falls back to a generated default avatar when
     * the URL is empty, and the title uses the alias unless it is empty; for example, an empty
     * alias gives the name as the title.
     */
    private List<ListItemModel> getModelList(List<StaffInfo> pinReceiverList) {
        List<ListItemModel> result = new ArrayList<>();
        for (StaffInfo staffInfo : pinReceiverList) {
            ListItemModel listItemModel = new ListItemModel();
            listItemModel.setStaffInfo(staffInfo);
            if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                listItemModel.setPortraitUrl(DefaultPortraitGenerate.generateDefaultAvatar(staffInfo));
            } else {
                listItemModel.setPortraitUrl(staffInfo.getPortraitUrl());
            }
            if (!TextUtils.isEmpty(staffInfo.getAlias())) {
                listItemModel.setTitle(staffInfo.getAlias());
            } else {
                listItemModel.setTitle(staffInfo.getName());
            }
            listItemModel.setDefaultIcon(R.drawable.rc_default_portrait);
            result.add(listItemModel);
        }
        return result;
    }

    /**
     * Closes this screen when a back-to-conversation-list event is posted; the handler runs on the
     * main thread.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

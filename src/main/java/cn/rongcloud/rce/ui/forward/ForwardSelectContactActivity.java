/*
 * Lets the user pick contacts and groups to forward one or several chat messages to, on top of the
 * multi-pick contact screen. On creation it reads the message or message list, the preselected
 * targets and two flags from the launching intent. It lowers the "limit" extra by the number of
 * preselected non-private targets and pre-checks preselected private contacts in the shared
 * PickManager. Confirming loads StaffInfo for the checked ids and opens a ForwardMessageDialog,
 * whose positive button sends through startForwardMessage to listed targets, to one person, or to
 * a newly created group. While alive, the activity is registered on EventBus, so a recall of a
 * forwarded message closes it.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickActivity;
import cn.rongcloud.rce.ui.searchx.common.OnBackPressedListener;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForwardSelectContactActivity extends ContactMultiPickActivity {

    private static final String TAG = ForwardSelectContactActivity.class.getSimpleName();
    /**
     * In the shown code this is only used for the number printed in the over-limit toast; the pick
     * limit itself comes from the intent's "limit" extra.
     */
    private static final int DEFAULT_MAX_FORWARD_COUNT = 10;
    /**
     * Defaults to true when the extra is absent; true sends forwardMessage, false sends every
     * entry of forwardMessages.
     */
    private boolean isSingleForward;
    /**
     * Chooses the dialog flow: true lists every target, false either creates a group or forwards
     * to one person, depending on how many staff were picked.
     */
    private boolean isMultiSelect;
    private Message forwardMessage;
    private String sendContactMsgUserName;
    /**
     * Replaced in initialize by the intent's list extra, so its initial empty list does not
     * survive onCreate.
     */
    private ArrayList<Message> forwardMessages = new ArrayList<>();
    /**
     * Targets chosen before this screen opened; they can be private contacts or groups, told apart
     * by conversation type.
     */
    private ArrayList<SelectedContactInfo> selectedInfos;
    /**
     * Spacing in milliseconds between queued sends on the background handler.
     */
    private static final int TIME_DELAY = 300;
    /**
     * Number of preselected non-private targets; counted in initialize and shown by
     * updateCountView.
     */
    private int groupCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the adjusted "limit" extra is already in the intent when
        // the parent's onCreate runs.
        reCalculateLimit();
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; it reads the flags and messages and marks preselected private
        // contacts as checked in PickManager.
        initialize();
        // Registration is what delivers onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Subtracts preselected non-private targets from the "limit" extra and writes the result back.
     * Example: limit 10 with 2 groups and 3 private contacts preselected gives 10 - 2 = 8; a
     * missing extra reads as 0, so 2 groups give -2.
     */
    private void reCalculateLimit() {
        Intent intent = getIntent();
        int limit = intent.getIntExtra("limit", 0);
        selectedInfos = new ArrayList<>();
        // The list stays empty when the extra is absent.
        if (intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS) != null) {
            selectedInfos = intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
        }
        int selectedCount = 0;
        if (selectedInfos != null) {
            for (SelectedContactInfo selectedInfo : selectedInfos) {
                // Only non-private targets are deducted here; private ones are marked checked in
                // PickManager by initialize instead.
                if (selectedInfo.getConversationType() != Conversation.ConversationType.PRIVATE) {
                    selectedCount++;
                }
            }
        }
        int newLimit = limit - selectedCount;
        intent.putExtra("limit", newLimit);
    }

    private void initialize() {
        // Reset and read from the intent again, independently of reCalculateLimit.
        selectedInfos = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            isSingleForward = intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, true);
            isMultiSelect = intent.getBooleanExtra(ForwardConst.IS_MULTI_SELECT, false);
            forwardMessage = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
            forwardMessages = intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
            if (intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS) != null) {
                selectedInfos = intent.getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
            }
        }
        // Sender name put on forwarded contact cards; it stays null when no StaffInfo is cached.
        StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
        if (myStaffInfo != null) {
            sendContactMsgUserName = myStaffInfo.getName();
        }

        if (selectedInfos != null) {
            for (SelectedContactInfo info : selectedInfos) {
                if (info.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    // Marks the preselected private contact as picked; every other conversation
                    // type adds to groupCount instead.
                    PickManager.getInstance().checkStaff(info.getId(), true);
                } else {
                    groupCount++;
                }
            }
        }
    }

    @Override
    protected void onClickConfirmButton(List<String> checkedStaffIds) {
        forwardMessage(checkedStaffIds);
    }

    @Override
    protected void onPickSummaryViewClick() {
        super.onPickSummaryViewClick();
    }

    @Override
    protected void updateCountView() {
        // With groups present, the text joins the checked staff count and the group count.
        // Example: 3 checked staff and 2 groups fill both format strings with 3 and 2.
        if (groupCount > 0) {
            countTextView.setText(getString(R.string.rce_selected_contacts_count, PickManager.getInstance().getCheckedStaffIds().size()) + getString(R.string.rce_selected_groups_count, groupCount));
        } else {
            super.updateCountView();
        }
    }

    @Override
    public void onBackClick() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        // Stays true unless a container fragment reports that it consumed the back press.
        boolean result = true;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof OnBackPressedListener) {
            // The listener returns true when it handled back, so the result is negated.
            result = !((OnBackPressedListener) fragment).onBackPressed();
        }
        if (result) {
            handleBack();
        }
    }

    /**
     * Hands the currently checked staff ids back to the caller under SELECTED_BACK with
     * RESULT_BACK, then closes.
     */
    private void handleBack() {
        // Copied into a new ArrayList because putStringArrayListExtra takes an ArrayList.
        ArrayList<String> mCheckedStaffIds = new ArrayList<>(PickManager.getInstance().getCheckedStaffIds());
        Intent intent = new Intent();
        intent.putStringArrayListExtra(ForwardConst.SELECTED_BACK, mCheckedStaffIds);
        setResult(IntentRequestCode.RESULT_BACK, intent);
        finish();
    }

    /**
     * Builds the target list and configures the dialog. Multi-select shows every target. Otherwise
     * more than two picked ids lead to a new group, and exactly two lead to a private chat with
     * the one who is not the current user.
     */
    private void showForwardMessageDialog(final ArrayList<StaffInfo> list) {
        final ForwardMessageDialog dialog = new ForwardMessageDialog(this);
        float defaultSize = getResources().getDimension(R.dimen.rce_dimen_size_75);
        // Upper bound for the avatar loop below. Example: 12 staff give 9, so the first 9 go into
        // the avatar list; 5 staff give 6, and the i < list.size() check stops the loop at 5.
        final int size = list.size() > 8 ? 9 : list.size() + 1;
        final List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        final List<String> userIds = new ArrayList<>();
        for (StaffInfo staffInfo : list) {
            userIds.add(staffInfo.getUserId());
        }
        // Starts with the preselected targets, leaving out those for which IAM.granted returns
        // true.
        final List<SelectedContactInfo> forwardInfos = new ArrayList<>();
        if (selectedInfos != null) {
            for (SelectedContactInfo selectedContact : selectedInfos) {
                if (IAM.granted(selectedContact.getId(), selectedContact.isExecutive())) {
                    continue;
                } else {
                    forwardInfos.add(selectedContact);
                }
            }
        }
        // Then adds each picked staff member as a PRIVATE target, skipping ids already present as
        // private, so a contact both preselected and picked appears once.
        for (StaffInfo member : list) {
            SelectedContactInfo info = new SelectedContactInfo();
            info.setConversationType(Conversation.ConversationType.PRIVATE);
            info.setName(member.getName());
            info.setPortraitUrl(member.getPortraitUrl());
            info.setId(member.getUserId());
            if (!containsPrivateContact(forwardInfos, member.getUserId())) {
                forwardInfos.add(info);
            }
        }

        if (isMultiSelect) {
            // A single target uses the simpler single-target dialog even in multi-select mode.
            if (forwardInfos.size() == 1) {
                SelectedContactInfo info = forwardInfos.get(0);
                showSingleForwardDialog(info, dialog);
            } else {
                dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
                dialog.setTitle(getString(R.string.rce_multi_selected_contact_title));
                dialog.setSelectedContactInfoList(forwardInfos);
                dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // Position of the current target, used to stagger sends so targets don't
                        // overlap.
                        int order = 0;
                        for (final SelectedContactInfo info : forwardInfos) {
                            final Conversation.ConversationType conversationType = info.getConversationType();
                            // One message per target: target n sends at n * 300 ms, so 0, 300 and
                            // 600 ms for three targets.
                            if (isSingleForward) {
                                TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startForwardMessage(info.getId(), conversationType, forwardMessage);
                                    }
                                }, order * TIME_DELAY);
                                order++;
                            } else {
                                // Target n starts after n * messageCount * 300 ms, and message i
                                // inside it after a further i * 300 ms. Example with 3 messages:
                                // target 1 starts at 900 ms and sends at 900, 1200 and 1500 ms,
                                // right after target 0 ends.
                                final int batchInterval = forwardMessages.size();
                                TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < forwardMessages.size(); i++) {
                                            final int finalI = i;
                                            TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startForwardMessage(info.getId(), conversationType, forwardMessages.get(finalI));
                                                }
                                            }, i * TIME_DELAY);
                                        }
                                    }
                                }, batchInterval * TIME_DELAY * order);
                                order++;
                            }
                        }
                        // The toast, result and finish happen right away; the queued sends run
                        // later on the background handler.
                        Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_forward__message_success), Toast.LENGTH_SHORT).show();
                        setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
            }
        } else {
            // More than two picked ids: confirming creates a new group from all of them and
            // forwards into it.
            if (userIds.size() > 2) {
                dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
                dialog.setTitle(getString(R.string.rce_selected_contact_title));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if (i < list.size()) {
                        StaffInfo staffInfo = list.get(i);
                        Uri uri = TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? null : Uri.parse(staffInfo.getPortraitUrl());
                        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), staffInfo.getName(), uri);
                        userInfoList.add(userInfo);
                    }
                }
                // The dialog label is this name followed by the member count string.
                final String groupName = generateDefaultGroupName(list);
                dialog.setName(sb.append(groupName).append(getString(R.string.rce_counts, list.size())).toString());
                StaffInfo myStaffInfo = CacheTask.getInstance().getMyStaffInfo();
                String portraitUrl = myStaffInfo.getPortraitUrl();
                UserInfo myUserInfo = new UserInfo(myStaffInfo.getUserId(), myStaffInfo.getName(), portraitUrl != null ? Uri.parse(portraitUrl) : null);
                // The current user goes first in the list used to assemble the avatar.
                userInfoList.add(0, myUserInfo);
                // A short MD5 of the picked ids serves as the key passed to assembleAvatar.
                String key = Utils.shortMD5(userIds);
                PortraitUtils.getInstance().assembleAvatar(key, (int) defaultSize, new PortraitUtils.CreatePortraitCallback() {
                    @Override
                    public void onCreated(final Bitmap bitmap, File file) {
                        // Posted to the UI handler so the dialog's bitmap is set on the main
                        // thread.
                        TaskManager.getInstance().getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        RceLog.e(TAG, "createPortrait error");
                    }
                }, userInfoList);
                dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // The group is only created once the user confirms. Messages are sent with
                        // the returned group id on success; on failure the parent callback's
                        // handling runs and the activity stays open.
                        GroupTask.getInstance().createGroup(groupName, "", userIds, new SimpleResultCallback<String>() {
                            @Override
                            public void onSuccessOnUiThread(final String groupId) {
                                if (isSingleForward) {
                                    // Nothing is sent when the single message is null, but the
                                    // success toast still follows.
                                    if (forwardMessage != null) {
                                        startForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessage);
                                    }
                                } else {
                                    // Messages go out i * 300 ms apart, in list order.
                                    for (int i = 0; i < forwardMessages.size(); i++) {
                                        final int finalI = i;
                                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startForwardMessage(groupId, Conversation.ConversationType.GROUP, forwardMessages.get(finalI));
                                            }
                                        }, i * TIME_DELAY);
                                    }
                                }
                                Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_forward__message_success), Toast.LENGTH_SHORT).show();
                                setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
                                finish();
                            }

                            @Override
                            public void onFailOnUiThread(RceErrorCode errCode) {
                                super.onFailOnUiThread(errCode);
                            }
                        });
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        dialog.dismiss();
                    }
                });
            } else if (userIds.size() == 2) { // 个人转发
                dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
                dialog.setTitle(getString(R.string.rce_selected_contact_title));
                StaffInfo staffInfo = null;
                for (StaffInfo info : list) {
                    if (!CacheTask.getInstance().getUserId().equals(info.getUserId())) {
                        staffInfo = info;
                    }
                }
                // If no entry differs from the current user, the method returns before
                // dialog.show, so no dialog appears.
                if (staffInfo == null) {
                    return;
                }
                final StaffInfo finalStaffInfo = staffInfo;
                dialog.setName(staffInfo.getName());
                // Without a portrait URL, a default avatar is generated from the name and user id.
                dialog.setPortraitUri(TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? DefaultPortraitGenerate.generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId()) : staffInfo.getPortraitUrl());
                dialog.setDefaultPortraitIcon(R.drawable.rce_default_portrait);
                dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        if (isSingleForward) {
                            if (forwardMessage != null) {
                                startForwardMessage(finalStaffInfo.getUserId(), Conversation.ConversationType.PRIVATE, forwardMessage);
                            }
                        } else {
                            for (int i = 0; i < forwardMessages.size(); i++) {
                                final int finalI = i;
                                TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startForwardMessage(finalStaffInfo.getUserId(), Conversation.ConversationType.PRIVATE, forwardMessages.get(finalI));
                                    }
                                }, i * TIME_DELAY);
                            }
                        }
                        Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_forward__message_success), Toast.LENGTH_SHORT).show();
                        setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
                        finish();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                        dialog.dismiss();
                    }
                });

            }
        }

        dialog.show();
    }

    /**
     * Only PRIVATE entries match, so a group whose id equals the user id is not counted;
     * TextUtils.equals also accepts null ids.
     */
    private boolean containsPrivateContact(List<SelectedContactInfo> infos, String userId) {
        for (SelectedContactInfo info : infos) {
            if (info.getConversationType() == Conversation.ConversationType.PRIVATE && TextUtils.equals(info.getId(), userId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPickStaffOverMaxLimit(int limit) {
        // The toast shows DEFAULT_MAX_FORWARD_COUNT, not the limit passed in.
        Toast.makeText(this, getString(R.string.rce_forward_message_exceed_max_limit, DEFAULT_MAX_FORWARD_COUNT), Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins names with a separator until about 10 characters are reached. Example: Alice, Bob,
     * Carol gives "Alice、" (6), then "Alice、Bob、" (10, which stops the loop), and trimming yields
     * "Alice、Bob".
     */
    private String generateDefaultGroupName(ArrayList<StaffInfo> list) {
        final int maxLength = 10;
        String groupName = "";
        for (StaffInfo staffInfo : list) {
            // Empty names and names longer than maxLength are skipped rather than ending the loop.
            if (TextUtils.isEmpty(staffInfo.getName())) {
                continue;
            }
            if (staffInfo.getName().length() > maxLength) {
                continue;
            }
            // The length check counts the trailing separator already in groupName.
            if ((groupName.length() + staffInfo.getName().length()) > maxLength) {
                break;
            }
            groupName += staffInfo.getName() + "、";
            if (groupName.length() >= maxLength) {
                break;
            }
        }
        // Drops the final separator; if every name was skipped, the result is an empty string.
        if (groupName.endsWith("、")) {
            groupName = groupName.substring(0, groupName.length() - 1);
        }
        return groupName;
    }

    /**
     * Picks a send path from the content type. Contact cards are rebuilt with the current user as
     * sender, locations use sendLocationMessage, images with a null remote URI use
     * sendImageMessage, and everything else uses sendMessage. Every call passes null callbacks, so
     * no result comes back here.
     */
    private void startForwardMessage(String targetId, Conversation.ConversationType conversationType, Message message) {
        MessageContent content = message.getContent();
        // Null content fails every instanceof check and reaches the final sendMessage branch.
        if (content != null && content instanceof ContactMessage) {
            ContactMessage contactMessage = (ContactMessage) content;
            // The card keeps the original contact's id, name and image, but the sender fields come
            // from the current user and sendContactMsgUserName.
            ContactMessage sendMessage = ContactMessage.obtain(contactMessage.getId(), contactMessage.getName(), contactMessage.getImgUrl(), RongIM.getInstance().getCurrentUserId(), sendContactMsgUserName, null);
            Message sendContactMsg = Message.obtain(targetId, conversationType, sendMessage);
            IMTask.IMKitApi.sendMessage(sendContactMsg, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        } else if (content != null && content instanceof LocationMessage) {
            Message sendLocationMsg = Message.obtain(targetId, conversationType, content);
            IMTask.IMKitApi.sendLocationMessage(sendLocationMsg, null, null, null);
        } else {
            Message msg = Message.obtain(targetId, conversationType, content);
            // An image that already has a remote URI is sent with plain sendMessage.
            if (content != null && content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
                IMTask.IMKitApi.sendImageMessage(msg, null, null, (RongIMClient.SendImageMessageCallback) null);
            } else {
                IMTask.IMKitApi.sendMessage(msg, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so no recall events arrive after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A recall of a message being forwarded closes the picker. Only multi-message forwarding
     * reports it to the caller, with code 83.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        boolean forwarded = false;
        // Single mode checks only forwardMessage; otherwise each entry of forwardMessages,
        // comparing message ids with the recalled one.
        for (Message message : isSingleForward ? Collections.singletonList(forwardMessage) : forwardMessages) {
            forwarded |= message != null && message.getMessageId() == event.getMessageId();
        }
        // Recalls of unrelated messages are ignored.
        if (!forwarded) {
            return;
        }
        // Single forwarding closes without setting a result; multi forwarding sets
        // FORWARD_RECALL_BACK first.
        if (isSingleForward) {
            finish();
        } else {
            setResult(IntentRequestCode.FORWARD_RECALL_BACK);
            finish();
        }
    }

    /**
     * Fetches StaffInfo for the checked ids, then builds the dialog on the UI thread.
     */
    private void forwardMessage(List<String> checkedStaffIds) {
        UserTask.getInstance().getStaffInfoList(checkedStaffIds, new SimpleResultCallback<List<StaffInfo>>() {

            @Override
            public void onSuccessOnUiThread(List<StaffInfo> staffInfos) {
                // Cast because showForwardMessageDialog takes an ArrayList.
                showForwardMessageDialog((ArrayList<StaffInfo>) staffInfos);
            }
        });
    }

    /**
     * Configures the dialog for one listed target and uses that target's own conversation type, so
     * a group and a private contact are both sent correctly.
     */
    private void showSingleForwardDialog(final SelectedContactInfo info, final ForwardMessageDialog dialog) {
        dialog.setTitle(getString(R.string.rce_selected_contact_title));
        dialog.setName(info.getName());
        dialog.setPortraitUri(info.getPortraitUrl());
        dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
        dialog.setDefaultPortraitIcon(R.drawable.rc_default_portrait);
        dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (isSingleForward) {
                    startForwardMessage(info.getId(), info.getConversationType(), forwardMessage);
                } else {
                    // Several messages are spaced i * 300 ms apart to the same target.
                    for (int i = 0; i < forwardMessages.size(); i++) {
                        final int finalI = i;
                        TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startForwardMessage(info.getId(), info.getConversationType(), forwardMessages.get(finalI));
                            }
                        }, i * TIME_DELAY);
                    }
                }
                // This path shows a different success string from the other flows.
                Toast.makeText(ForwardSelectContactActivity.this, getString(R.string.rce_select_forward_message_success), Toast.LENGTH_SHORT).show();
                setResult(IntentRequestCode.FORWARD_SUCCESS_RETURN);
                finish();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        });
    }
}

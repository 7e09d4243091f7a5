/*
 * Lets the user pick targets for one or more messages and forwards them there. onCreate reads the
 * messages and flags from the intent, fills the list from the recent chats, and listens for
 * recalls on EventBus until onDestroy. In single mode a row tap goes straight to the confirmation
 * dialog. In multi mode taps toggle entries in the selected map, and the contact picker and the
 * selected-detail screen edit that map through onActivityResult. Confirming schedules the sends on
 * the background handler and closes with a result code. The conversations list backs the adapter,
 * and the selected map decides each row's checkbox.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 转发: picks where the message (FORWARD_MESSAGE) or the messages (FORWARD_MESSAGE_LIST) go, among
 * the recent private and group chats or through the contact picker, and sends them there after a
 * confirmation. In multi-select mode up to ten targets are gathered first. After sending, a chat
 * gets result code 82 (it leaves its "more" mode); the work circle and the QR code card get
 * RESULT_OK.
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the contact picker's answer from the
     * selected-detail screen's answer.
     */
    private static final int REQUEST_SELECT_CONTACT = 1;
    private static final int REQUEST_SELECTED_DETAIL = 2;
    private static final int RESULT_FORWARDED = 82;
    private static final int MAX_FORWARD_COUNT = 10;
    /**
     * Milliseconds between two scheduled sends, since postDelayed takes milliseconds; 2 targets
     * with 3 messages each are posted at 0, 300, and so on up to 1500 ms.
     */
    private static final int TIME_DELAY = 300;

    /**
     * When true only forwardMessage is used; otherwise forwardMessages is used. Recall handling
     * and forward both choose the same way.
     */
    private boolean isSingleForward;
    /**
     * Chooses the result code in finishForwarded: RESULT_OK when the screen was opened from the
     * work circle or a QR code group, 82 otherwise.
     */
    private boolean fromOutsideChat;
    private Message forwardMessage;
    private ArrayList<Message> forwardMessages;
    private boolean isMultiSelect;
    /**
     * Row positions of the list view map one to one onto this list, which the item click listener
     * relies on.
     */
    private final List<SelectedContactInfo> conversations = new ArrayList<>();
    /**
     * Multi-select targets keyed by target id. Insertion order is kept, so the dialog and the
     * detail screen list targets in the order they were picked, and picking an id that is already
     * present removes it.
     */
    private final LinkedHashMap<String, SelectedContactInfo> selected = new LinkedHashMap<>();
    private ConversationAdapter adapter;
    private TextView multiSelectView;
    private View bottomBar;
    private TextView selectedView;
    private TextView confirmView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no flag given, the screen treats the forward as a single message.
        isSingleForward = intent.getBooleanExtra(ForwardConst.SINGLE_FORWARD, true);
        forwardMessage = intent.getParcelableExtra(ForwardConst.FORWARD_MESSAGE);
        forwardMessages = intent.getParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST);
        fromOutsideChat = intent.getBooleanExtra(ForwardConst.IS_FROM_MOMENT, false)
                || intent.getBooleanExtra(ForwardConst.IS_FROM_QRCODE_GROUP, false);

        setContentView(R.layout.rce_activity_forward);
        findViewById(R.id.rce_forward_select_contact).setOnClickListener(this);
        bottomBar = findViewById(R.id.rce_forward_bottom);
        selectedView = (TextView) findViewById(R.id.rce_forward_selected);
        selectedView.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.rce_forward_confirm);
        confirmView.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.rce_forward_list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the click position indexes conversations directly.
                onConversationClick(conversations.get(position));
            }
        });
        // The load is asynchronous; the list stays empty until the conversation list callback
        // fills it.
        loadConversations();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // The custom bar holds the back and multi-select controls; multiSelectView must be set
        // here before onClick can change its text.
        View bar = actionBar.setActionBar(R.layout.rce_actionbar_forward);
        bar.findViewById(R.id.rce_forward_back).setOnClickListener(this);
        multiSelectView = (TextView) bar.findViewById(R.id.rce_forward_multi);
        multiSelectView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops recall events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A recalled message that is being forwarded must not go out any more, so the screen closes.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        // In single mode this is a one-item list that may hold null, which the null check below
        // skips. In list mode it is null when no list was passed, and then nothing is checked.
        List<Message> messages = isSingleForward ? Collections.singletonList(forwardMessage) : forwardMessages;
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            if (message != null && message.getMessageId() == event.getMessageId()) {
                finish();
                return;
            }
        }
    }

    /**
     * The recent private and group chats, named and pictured as in the conversation list; groups
     * then take name, portrait and type from the groups kept on the device.
     */
    private void loadConversations() {
        // Only private and group chats are requested, through the trailing varargs.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                conversations.clear();
                List<String> groupIds = new ArrayList<>();
                for (Conversation conversation : list) {
                    String targetId = conversation.getTargetId();
                    // The template registered for the conversation type supplies the same title
                    // and portrait that the conversation list shows.
                    IContainerItemProvider.ConversationProvider<UIConversation> provider = RongContext.getInstance()
                            .getConversationTemplate(conversation.getConversationType().getName());
                    Uri portrait = provider.getPortraitUri(targetId);
                    SelectedContactInfo info = new SelectedContactInfo();
                    info.setId(targetId);
                    info.setConversationType(conversation.getConversationType());
                    info.setName(provider.getTitle(targetId));
                    info.setPortraitUrl(portrait != null ? portrait.toString() : null);
                    info.setCheckable(true);
                    conversations.add(info);
                    // Group ids are collected for one batched lookup in the local database after
                    // the loop.
                    if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                        groupIds.add(targetId);
                    }
                }
                // The list is shown now with the provider's names, and refreshed again if group
                // details arrive.
                adapter.notifyDataSetChanged();
                if (!groupIds.isEmpty()) {
                    GroupTask.getInstance().getGroupInfosFromDb(groupIds, new SimpleResultCallback<List<GroupInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<GroupInfo> groupInfos) {
                            // Every matching conversation is updated for each group found, so rows
                            // whose group is missing from the database keep the provider's name
                            // and picture and have no group type.
                            for (GroupInfo groupInfo : groupInfos) {
                                for (SelectedContactInfo info : conversations) {
                                    if (info.getConversationType() == Conversation.ConversationType.GROUP
                                            && info.getId().equals(groupInfo.getId())) {
                                        info.setName(groupInfo.getName());
                                        info.setPortraitUrl(groupInfo.getPortraitUrl());
                                        info.setGroupType(groupInfo.getType());
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // On failure the list keeps whatever it held, which is empty on the first load.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rce_forward_back) {
            finish();
        } else if (id == R.id.rce_forward_multi) {
            // Switching mode either way clears the picks, so targets picked in one mode never
            // carry into the other.
            isMultiSelect = !isMultiSelect;
            selected.clear();
            multiSelectView.setText(isMultiSelect ? R.string.rce_forward_single_select : R.string.rce_forward_multi_select);
            updateSelectedView();
        } else if (id == R.id.rce_forward_select_contact) {
            Intent intent = new Intent(this, ForwardSelectContactActivity.class);
            intent.putExtra(ForwardConst.SINGLE_FORWARD, isSingleForward);
            intent.putExtra(ForwardConst.IS_MULTI_SELECT, isMultiSelect);
            intent.putExtra(ForwardConst.FORWARD_MESSAGE, forwardMessage);
            intent.putParcelableArrayListExtra(ForwardConst.FORWARD_MESSAGE_LIST, forwardMessages);
            // The current picks and the limit go to the picker, so it can show them as checked and
            // cap further picks at MAX_FORWARD_COUNT.
            intent.putParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS, new ArrayList<>(selected.values()));
            intent.putExtra("limit", MAX_FORWARD_COUNT);
            startActivityForResult(intent, REQUEST_SELECT_CONTACT);
        } else if (id == R.id.rce_forward_selected) {
            Intent intent = new Intent(this, ForwardSelectedDetailActivity.class);
            intent.putParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS, new ArrayList<>(selected.values()));
            startActivityForResult(intent, REQUEST_SELECTED_DETAIL);
        } else if (id == R.id.rce_forward_confirm) {
            // An empty selection does nothing here; updateSelectedView also disables this button
            // when the selection is empty.
            if (!selected.isEmpty()) {
                showForwardDialog(new ArrayList<>(selected.values()));
            }
        }
    }

    private void onConversationClick(SelectedContactInfo info) {
        if (!isMultiSelect) {
            showForwardDialog(Collections.singletonList(info));
            return;
        }
        // The cap is checked only when adding, so a target can still be removed at the limit. With
        // 10 picked, tapping an eleventh shows the toast and changes nothing, while tapping a
        // picked one leaves 9.
        if (selected.containsKey(info.getId())) {
            selected.remove(info.getId());
        } else if (selected.size() >= MAX_FORWARD_COUNT) {
            Toast.makeText(this, getString(R.string.rce_forward_message_exceed_max_limit, MAX_FORWARD_COUNT), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.put(info.getId(), info);
        }
        updateSelectedView();
    }

    private void updateSelectedView() {
        // The bottom bar appears only in multi mode. The adapter refresh at the end redraws the
        // checkboxes from the selected map.
        bottomBar.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        selectedView.setText(getString(R.string.rce_forward_selected_count, selected.size()));
        confirmView.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void showForwardDialog(final List<SelectedContactInfo> targets) {
        ForwardMessageDialog dialog = new ForwardMessageDialog(this);
        dialog.setLayoutRes(R.layout.rce_dialog_forward_message_selected_contact);
        // One target shows its name and portrait in the dialog; several targets are shown as a
        // list.
        if (targets.size() == 1) {
            SelectedContactInfo target = targets.get(0);
            dialog.setTitle(getString(R.string.rce_selected_contact_title));
            dialog.setName(target.getName());
            dialog.setPortraitUri(target.getPortraitUrl());
            dialog.setDefaultPortraitIcon(R.drawable.rc_default_portrait);
        } else {
            dialog.setTitle(getString(R.string.rce_multi_selected_contact_title));
            dialog.setSelectedContactInfoList(targets);
        }
        dialog.setButtonClickedListener(new ForwardMessageDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Nothing is sent unless the user confirms; the negative button leaves the screen
                // and its selection unchanged.
                forward(targets);
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
    }

    /**
     * Every message goes to every target in turn, TIME_DELAY apart, so each chat gets them in their
     * order. The screen closes at once; the sends run on the background handler.
     */
    private void forward(List<SelectedContactInfo> targets) {
        List<Message> messages = isSingleForward ? Collections.singletonList(forwardMessage) : forwardMessages;
        // The counter runs across all targets and messages, so each send gets its own slot. For
        // targets A and B with messages m1 and m2, the sends happen in the order A m1 at 0 ms, A
        // m2 at 300, B m1 at 600 and B m2 at 900.
        int order = 0;
        for (final SelectedContactInfo target : targets) {
            for (final Message message : messages) {
                TaskManager.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send(target.getId(), target.getConversationType(), message.getContent());
                    }
                }, order++ * TIME_DELAY);
            }
        }
        // The toast and the finish come right after scheduling, before any send has run. The
        // posted runnables hold only the target and message they captured, so they still run after
        // the activity closes.
        Toast.makeText(this, R.string.rce_forward__message_success, Toast.LENGTH_SHORT).show();
        finishForwarded();
    }

    /**
     * Contact cards are sent again with the user as the sender; pictures that were never uploaded
     * go through the picture path so that they are.
     */
    private void send(String targetId, Conversation.ConversationType type, MessageContent content) {
        // The card keeps the shared contact's id, name and image. The sender becomes the current
        // user, with a null sender name when the user's own staff info is not cached.
        if (content instanceof ContactMessage) {
            ContactMessage card = (ContactMessage) content;
            StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
            content = ContactMessage.obtain(card.getId(), card.getName(), card.getImgUrl(), RongIM.getInstance().getCurrentUserId(),
                    me != null ? me.getName() : null, null);
        }
        // A new message to the target reuses the original content; the original message id is not
        // carried over.
        Message message = Message.obtain(targetId, type, content);
        // Location messages and pictures without a remote URI each go through their own send call;
        // everything else goes through sendMessage. All calls pass null callbacks, so send results
        // are not handled here.
        if (content instanceof LocationMessage) {
            IMTask.IMKitApi.sendLocationMessage(message, null, null, null);
        } else if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
            IMTask.IMKitApi.sendImageMessage(message, null, null, (RongIMClient.SendImageMessageCallback) null);
        } else {
            IMTask.IMKitApi.sendMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
        }
    }

    private void finishForwarded() {
        setResult(fromOutsideChat ? RESULT_OK : RESULT_FORWARDED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CONTACT) {
            // FORWARD_SUCCESS_RETURN means the picker already sent the messages, so this screen
            // closes with the same result as its own forward. A recall reported by the picker
            // closes it without setting one.
            if (resultCode == IntentRequestCode.FORWARD_SUCCESS_RETURN) {
                finishForwarded();
            } else if (resultCode == IntentRequestCode.FORWARD_RECALL_BACK) {
                finish();
            } else if (resultCode == IntentRequestCode.RESULT_BACK && isMultiSelect && data != null) {
                // The picker's returned staff ids are merged only in multi mode.
                updatePickedStaff(data.getStringArrayListExtra(ForwardConst.SELECTED_BACK));
            }
        } else if (requestCode == REQUEST_SELECTED_DETAIL && resultCode == RESULT_OK && data != null) {
            // Ids the detail screen reports as removed are dropped from the selection, and the
            // count and checkboxes are then refreshed.
            for (String id : data.getStringArrayListExtra(ForwardConst.REMOVED)) {
                selected.remove(id);
            }
            updateSelectedView();
        }
    }

    /**
     * The staff checked in the contact picker replace the private chats picked here; the user is
     * never a target.
     */
    private void updatePickedStaff(List<String> staffIds) {
        // Ids are gathered first and removed afterwards, because removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        List<String> removed = new ArrayList<>();
        for (SelectedContactInfo info : selected.values()) {
            // Only private targets missing from the picker's list are dropped; picked group chats
            // stay.
            if (info.getConversationType() == Conversation.ConversationType.PRIVATE && !staffIds.contains(info.getId())) {
                removed.add(info.getId());
            }
        }
        for (String id : removed) {
            selected.remove(id);
        }
        for (String id : staffIds) {
            StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(id);
            // An id is skipped when it is already picked, not found in the local database, or the
            // current user's own id.
            if (selected.containsKey(id) || staffInfo == null || id.equals(IMTask.IMKitApi.getCurrentUserId())) {
                continue;
            }
            SelectedContactInfo info = new SelectedContactInfo();
            info.setId(id);
            info.setConversationType(Conversation.ConversationType.PRIVATE);
            info.setName(staffInfo.getName());
            info.setPortraitUrl(staffInfo.getPortraitUrl());
            info.setExecutive(staffInfo.isExecutive());
            info.setCheckable(true);
            selected.put(id, info);
        }
        updateSelectedView();
    }

    /**
     * Draws the recent chats. Each row's checkbox is visible only in multi mode and is checked
     * from the selected map.
     */
    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public SelectedContactInfo getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id; nothing looks items up by it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The shared row layout's detail and delete parts are hidden once, when the row is
            // inflated; recycled rows keep that state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_image_list_item, parent, false);
                convertView.findViewById(R.id.rce_detail).setVisibility(View.GONE);
                convertView.findViewById(R.id.rce_delete).setVisibility(View.GONE);
            }
            SelectedContactInfo info = getItem(position);
            AsyncImageView portrait = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
            // A stored portrait URL is loaded when present; otherwise the avatar is generated from
            // the id and name.
            if (info.getPortraitUrl() != null) {
                portrait.setAvatar(Uri.parse(info.getPortraitUrl()));
            } else {
                portrait.setAvatar(info.getId(), info.getName(), R.drawable.rc_default_portrait);
            }
            ((TextView) convertView.findViewById(R.id.rce_title)).setText(info.getName());
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.rce_checkbox);
            checkBox.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selected.containsKey(info.getId()));
            TextView groupTag = (TextView) convertView.findViewById(R.id.my_group_type);
            GroupInfo.GroupType groupType = info.getGroupType();
            // Visibility is set on every bind because rows are recycled. Only department, company
            // and all-staff groups show a tag, and private chats and other groups, whose type may
            // be null, hide it.
            groupTag.setVisibility(groupType == GroupInfo.GroupType.DEPARTMENT || groupType == GroupInfo.GroupType.COMPANY
                    || groupType == GroupInfo.GroupType.ALL ? View.VISIBLE : View.GONE);
            if (groupType == GroupInfo.GroupType.DEPARTMENT) {
                groupTag.setText(R.string.rce_group_tag_department);
            } else if (groupType == GroupInfo.GroupType.COMPANY) {
                groupTag.setText(R.string.rce_group_tag_company);
            } else if (groupType == GroupInfo.GroupType.ALL) {
                groupTag.setText(R.string.rce_group_tag_all);
            }
            return convertView;
        }
    }
}

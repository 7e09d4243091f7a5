/* Stand-in for the IM SDK's UI kit (not served by any registry): the conversation screen: the messages of the
 * conversation its activity's rong://<package>/conversation/<type>?targetId=.. data names (local history first,
 * then the server's, older ones on pulling at the top), the input bar, and the "more" mode for picking messages. It
 * follows the kit's events: received, sent, deleted and recalled messages appear at once. */
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.IExtensionClickListener;
import io.rong.imkit.IPublicServiceMenuClickListener;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MediaMessageContent;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceMenuItem;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment implements IExtensionClickListener {
    private static final int COUNT = 20;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private AutoRefreshListView listView;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private LinearLayout moreActionsBar;
    private OnMoreActionStateListener moreActionStateListener;
    private MessageItemLongClickAction moreAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getUri();
        conversationType = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.US));
        targetId = data.getQueryParameter("targetId");
        View root = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        listView = (AutoRefreshListView) root.findViewById(R.id.rc_list);
        extension = (RongExtension) root.findViewById(R.id.rc_extension);
        moreActionsBar = (LinearLayout) root.findViewById(R.id.rc_layout_more_actions);
        adapter = onResolveAdapter(getActivity());
        adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public void onWarningViewClick(int position, Message message, View v) {
                onResendItemClick(message);
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                ConversationFragment.this.onReadReceiptStateClick(message);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this::loadOlder);
        extension.setFragment(this);
        extension.setConversation(conversationType, targetId);
        extension.setExtensionClickListener(this);
        if (conversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || conversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            // getPublicServiceProfile has an empty body in this stub, so the menu stays hidden
            // unless a subclass fetches the profile and calls updatePublicServiceMenu. The kit's
            // own fragment fetches the profile itself.
            getPublicServiceProfile(Conversation.PublicServiceType.valueOf(conversationType.name()), targetId);
        }
        loadLatest();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (showMoreClickItem() && moreAction == null) {
            moreAction = new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_more)
                    .actionListener((context, message) -> {
                        setMoreActionState(message);
                        return true;
                    }).build();
            RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(moreAction);
        }
    }

    @Override
    public void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(moreAction);
        if (extension != null) {
            extension.onDestroy();
        }
        super.onDestroy();
    }

    /** The conversation's address: set by setUri, else the data of the activity's intent. */
    public Uri getUri() {
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Handler getHandler() {
        return handler;
    }

    /** For subclasses: the adapter of the message list. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** Views of the layout by id. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    // ---- history

    private void loadLatest() {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages == null || messages.isEmpty()) {
                    getRemoteHistoryMessages(conversationType, targetId, 0, COUNT, result -> showOlder(result, true));
                } else {
                    showOlder(messages, true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    private void loadOlder() {
        final UIMessage oldest = adapter.getCount() > 0 ? adapter.getItem(0) : null;
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldest != null ? oldest.getMessageId() : -1, COUNT,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (messages != null && !messages.isEmpty()) {
                            showOlder(messages, false);
                        } else {
                            getRemoteHistoryMessages(conversationType, targetId, oldest != null ? oldest.getSentTime() : 0, COUNT,
                                    result -> showOlder(result, false));
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        listView.onRefreshComplete(0, COUNT, false);
                    }
                });
    }

    /** Puts the messages (newest first) above the shown ones; the first page scrolls to the end. */
    private void showOlder(List<Message> messages, boolean first) {
        int added = 0;
        if (messages != null) {
            for (Message m : messages) {
                if (m.getContent() != null && !hidden(m) && find(m) < 0) {
                    adapter.add(UIMessage.obtain(m), 0);
                    added++;
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete(messages != null ? messages.size() : 0, COUNT, false);
        if (first) {
            listView.setSelection(adapter.getCount() - 1);
            sendReadReceipt();
        } else {
            listView.setSelection(added);
        }
    }

    /** Messages of the server before dateTime (0: the latest), newest first; null on failure. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count,
                                         final IHistoryDataResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                callback.onResult(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                callback.onResult(null);
            }
        });
    }

    private int find(Message m) {
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Message shown = adapter.getItem(i).getMessage();
            if (m.getMessageId() > 0 && shown.getMessageId() == m.getMessageId()
                    || m.getUId() != null && m.getUId().equals(shown.getUId())) {
                return i;
            }
        }
        return -1;
    }

    private boolean mine(Message m) {
        return m.getConversationType() == conversationType && TextUtils.equals(m.getTargetId(), targetId);
    }

    /** Messages the device doesn't keep (commands, states) and those whose provider hides them aren't listed. */
    private static boolean hidden(Message m) {
        MessageTag tag = m.getContent().getClass().getAnnotation(MessageTag.class);
        return tag == null || (tag.flag() & MessageTag.ISPERSISTED) == 0
                || RongContext.getInstance().getMessageProviderTag(m.getContent().getClass()).hide();
    }

    private void sendReadReceipt() {
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            Message m = adapter.getItem(i).getMessage();
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                if (conversationType == Conversation.ConversationType.PRIVATE
                        || conversationType == Conversation.ConversationType.GROUP) {
                    RongIMClient.getInstance().sendReadReceiptMessage(conversationType, targetId, m.getSentTime());
                }
                return;
            }
        }
    }

    private void showAtEnd(Message m) {
        int at = find(m);
        if (at >= 0) {
            adapter.getItem(at).setMessage(m);
            adapter.notifyDataSetChanged();
            return;
        }
        boolean atEnd = listView.getLastVisiblePosition() >= listView.getCount() - 2;
        adapter.add(UIMessage.obtain(m));
        adapter.notifyDataSetChanged();
        if (atEnd || m.getMessageDirection() == Message.MessageDirection.SEND) {
            listView.setSelection(listView.getCount() - 1);
        }
    }

    // ---- the kit's events

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        Message m = event.getMessage();
        if (adapter != null && mine(m) && m.getContent() != null && !hidden(m)) {
            showAtEnd(m);
            if (isResumed()) {
                RongIM.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
                sendReadReceipt();
            }
        }
    }

    public void onEventMainThread(Event.MessageSentEvent event) {
        Message m = event.getMessage();
        if (adapter != null && mine(m) && m.getContent() != null && !hidden(m)) {
            showAtEnd(m);
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (adapter == null) {
            return;
        }
        for (int id : event.getMessageIds()) {
            int at = adapter.findPosition(id);
            if (at >= 0) {
                adapter.remove(at);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        int at = adapter != null ? adapter.findPosition(event.getMessageId()) : -1;
        if (at >= 0) {
            adapter.getItem(at).setContent(event.getRecallNotificationMessage());
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.ReadReceiptResponseEvent event) {
        int at = adapter != null ? find(event.getMessage()) : -1;
        if (at >= 0) {
            adapter.getItem(at).getMessage().setReadReceiptInfo(event.getMessage().getReadReceiptInfo());
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.ConversationChangedEvent event) {
        if (adapter != null && event.isCleared() && event.getConversationType() == conversationType
                && TextUtils.equals(event.getTargetId(), targetId)) {
            adapter.removeAll();
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(UserInfo userInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(GroupUserInfo groupUserInfo) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ---- the input bar and the rows

    /** Sends the text with the mentions typed into it. */
    @Override
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextMessage content = TextMessage.obtain(text);
        content.setMentionedInfo(RongMentionManager.getInstance().onSendButtonClick());
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null,
                (io.rong.imlib.IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputContainerView) {
    }

    /** The failed message's warning was tapped: sends it again. */
    public void onResendItemClick(Message message) {
        if (message.getContent() instanceof ImageMessage) {
            RongIM.getInstance().sendImageMessage(message, null, null, null);
        } else if (message.getContent() instanceof MediaMessageContent) {
            RongIM.getInstance().sendMediaMessage(message, null, null, null);
        } else {
            RongIM.getInstance().sendMessage(message, null, null, (io.rong.imlib.IRongCallback.ISendMessageCallback) null);
        }
    }

    public void onReadReceiptStateClick(Message message) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (extension == null || !extension.onActivityPluginResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back: leaves "more" mode or closes the input bar's boards first; true when it did. */
    public boolean onBackPressed() {
        if (adapter != null && adapter.isMoreMode()) {
            resetMoreActionState();
            return true;
        }
        if (extension != null && extension.isExtensionExpanded()) {
            extension.collapseExtension();
            return true;
        }
        return false;
    }

    /** Location sharing is a device service the stand-in doesn't offer. */
    public boolean isLocationSharing() {
        return false;
    }

    public void showQuitLocationSharingDialog(Activity activity) {
        // The stub finishes the activity at once without showing any dialog, whereas the kit first
        // asks the user to confirm leaving location sharing.
        activity.finish();
    }

    // ---- public services

    /** For subclasses: fetch the public service's profile and pass it to updatePublicServiceMenu. */
    public void getPublicServiceProfile(Conversation.PublicServiceType type, String targetId) {
    }

    /** Shows the profile's menu above the input bar; a tap goes to RongContext's listener, else opens its url. */
    public void updatePublicServiceMenu(PublicServiceProfile profile) {
        LinearLayout menu = (LinearLayout) extension.findViewById(R.id.rc_public_service_menu);
        menu.removeAllViews();
        List<PublicServiceMenuItem> items = profile.getMenuItems();
        menu.setVisibility(items == null || items.isEmpty() ? View.GONE : View.VISIBLE);
        for (final PublicServiceMenuItem item : items != null ? items : new ArrayList<PublicServiceMenuItem>()) {
            Button b = new Button(getActivity());
            b.setText(item.getName());
            b.setOnClickListener(v -> {
                IPublicServiceMenuClickListener l = RongContext.getInstance().getPublicServiceMenuClickListener();
                if ((l == null || !l.onClick(conversationType, targetId, item)) && item.getUrl() != null) {
                    startActivity(new Intent("io.rong.imkit.intent.action.webview")
                            .setPackage(getActivity().getPackageName()).putExtra("url", item.getUrl()));
                }
            });
            menu.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    // ---- "more" mode: picking messages for the actions of the bar

    /** Whether the long-click menu offers "more". */
    public boolean showMoreClickItem() {
        return false;
    }

    /** The actions of the "more" bar; by default deleting the picked messages. */
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new IClickActions() {
            @Override
            public Drawable obtainDrawable(Context context) {
                return ContextCompat.getDrawable(context, R.drawable.rc_ic_delete);
            }

            @Override
            public void onClick(Fragment curFragment) {
                List<Message> checked = getCheckedMessages();
                int[] ids = new int[checked.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = checked.get(i).getMessageId();
                }
                RongIM.getInstance().deleteMessages(ids, null);
                resetMoreActionState();
            }
        });
        return actions;
    }

    public void setMoreActionStateListener(OnMoreActionStateListener listener) {
        moreActionStateListener = listener;
    }

    /** Enters "more" mode with the message picked. */
    public void setMoreActionState(UIMessage message) {
        adapter.setMoreMode(true);
        int at = adapter.findPosition(message.getMessageId());
        if (at >= 0) {
            adapter.getItem(at).setChecked(true);
        }
        extension.collapseExtension();
        extension.setVisibility(View.GONE);
        moreActionsBar.removeAllViews();
        for (final IClickActions action : getMoreClickActions()) {
            ImageView icon = new ImageView(getActivity());
            icon.setImageDrawable(action.obtainDrawable(getActivity()));
            icon.setOnClickListener(v -> action.onClick(this));
            moreActionsBar.addView(icon, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        moreActionsBar.setVisibility(View.VISIBLE);
        if (moreActionStateListener != null) {
            moreActionStateListener.onShownMoreActionLayout();
        }
    }

    public void resetMoreActionState() {
        if (adapter == null || !adapter.isMoreMode()) {
            return;
        }
        adapter.setMoreMode(false);
        moreActionsBar.setVisibility(View.GONE);
        extension.setVisibility(View.VISIBLE);
        if (moreActionStateListener != null) {
            moreActionStateListener.onHiddenMoreActionLayout();
        }
    }

    public List<Message> getCheckedMessages() {
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isChecked()) {
                list.add(adapter.getItem(i).getMessage());
            }
        }
        return list;
    }
}

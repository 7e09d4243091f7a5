/*
 * Chat screen fragment that extends the stock conversation view with quoted replies, group
 * member-change filtering, red packet sending and watermarks. onCreateView builds the reply bar
 * and registers for group events; onViewCreated adds the long-press "reference" action and the
 * public service menu handler. The pending quote lives in referenceMessage, which the long-press
 * action sets and which sending, back, switching input mode and the bar's cancel button all clear.
 * The registrations made on creation are undone in onDestroy.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.rongcloud.rce.im.red.RedPacketMessage;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.provider.plugin.RedPacketPlugin;
import cn.rongcloud.rce.reference.ReferenceMessage;
import cn.rongcloud.rce.reference.ReferenceView;
import cn.rongcloud.rce.ui.chat.provider.RceMessageListAdapter;
import cn.rongcloud.rce.ui.forward.ForwardClickActions;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.PromptDialog;
import cn.rongcloud.rce.ui.widget.WaterMark;

import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.utils.EventBusUtils;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.IPublicServiceMenuClickListener;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.IHistoryDataResultCallback;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.ExtensionHistoryUtil;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceMenuItem;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat fragment that also acts as a group action observer so it can react on its own when the open
 * group is dismissed.
 */
public class ChatFragment extends ConversationFragment implements
        GroupTask.GroupActionObserver {// 这个接口应用于群解散事件的手动处理

    private static final String TAG = "ChatFragment";
    private RongExtension extension;
    private RelativeLayout containerView;
    private ViewGroup mContainerLayout;
    private View mEditTextLayout;
    private ReferenceMessage referenceMessage;
    private ReferenceView referenceView;
    private MessageItemLongClickAction clickActionReference;
    private ImageView mVoiceToggle;
    private View mVoiceInputToggle;

    /**
     * Sent time of the oldest message from the last group history page, or -1 before any group
     * page has loaded; later group requests page from here instead of the caller's time.
     */
    private long remoteHistoryMsgReqStartTime = -1;
    /**
     * Message list view, looked up in onCreateView and used to end a refresh and to find rows to
     * redraw.
     */
    private AutoRefreshListView autoRefreshListView;
    /**
     * Adapter made in onResolveAdapter; setMemberCount and updateMessage need it to exist first.
     */
    private RceMessageListAdapter rceAdapter;
    /**
     * Only assigned when the watermark feature is on, so it can still be null elsewhere.
     */
    private Conversation.ConversationType conversationType;
    /**
     * Kept so onDestroy can tell whether the shared listener in RongContext is still this
     * fragment's before clearing it.
     */
    private IPublicServiceMenuClickListener publicServiceMenuClickListener;

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super layout root must be a RelativeLayout, or this cast throws.
        containerView = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
        extension = (RongExtension) containerView.findViewById(R.id.rc_extension);
        mContainerLayout = (ViewGroup) extension.findViewById(R.id.rc_container_layout);
        mEditTextLayout = mContainerLayout.findViewById(R.id.rc_edit_text_layout);
        mVoiceInputToggle = extension.findViewById(cn.rongcloud.rce.R.id.rc_audio_input_toggle);
        mVoiceToggle = (ImageView) extension.findViewById(cn.rongcloud.rce.R.id.rc_voice_toggle);
        View msgListLayout = findViewById(containerView, R.id.rc_layout_msg_list);
        autoRefreshListView = (AutoRefreshListView) findViewById(msgListLayout, R.id.rc_list);

        // 引用消息移除按钮
        RelativeLayout parentView = (RelativeLayout) extension.getParent();
        // The quote bar is inserted at child index 1 of the input bar's parent, set to sit above
        // the input bar, and hidden until a message is quoted.
        referenceView = new ReferenceView(getActivity());
        parentView.addView(referenceView, 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) referenceView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.rc_extension);
        referenceView.setLayoutParams(params);
        referenceView.setVisibility(View.GONE);
        // Cancelling clears both the bar's display and the pending quote, so the next send goes
        // out as plain text.
        referenceView.setCancelListener(new ReferenceView.CancelListener() {
            @Override
            public void cancelClick() {
                if (referenceView != null) {
                    referenceView.clearReference();
                }
                referenceMessage = null;
            }
        });
        // Registers for group dismiss callbacks (onDismissed); removeGroupActionObserver in
        // onDestroy balances it.
        GroupTask.getInstance().addGroupActionObserver(this);
        setMessageListWaterMark();
        extension.getInputEditText().setMinHeight(getResources()
                .getDimensionPixelSize(cn.rongcloud.rce.R.dimen.rce_dimen_size_36));
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Long-press "reference" action; the filter below decides which messages offer it, and the
        // listener turns the chosen message into the pending quote.
        clickActionReference = new MessageItemLongClickAction.Builder()
                .titleResId(cn.rongcloud.rce.R.string.rce_reference)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, UIMessage message) {
                        // setMessageContent returns null when it cannot build a quote, and then
                        // nothing else happens.
                        referenceMessage = referenceView.setMessageContent(message);
                        if (referenceMessage != null) {
                            if (extension != null) {
                                extension.collapseExtension();
                            }
                            // If voice input is showing, clicking the voice toggle switches back
                            // to text input so the quote can be typed against.
                            if (mVoiceInputToggle.getVisibility() == View.VISIBLE) {
                                mVoiceToggle.performClick();
                            }
                            // The 200 ms delay lets the collapse and the input switch finish
                            // before the keyboard and quote bar appear. It needs referenceView to
                            // be attached, because getHandler() is used.
                            referenceView.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (extension != null) {
                                        extension.showSoftInput();
                                    }
                                    referenceView.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }
                        return true;
                    }
                }).
                      showFilter(new MessageItemLongClickAction.Filter() {
                          @Override
                          public boolean filter(UIMessage uiMessage) {
                              // Messages that failed to send can't be quoted.
                              boolean canReference = uiMessage.getMessage().getSentStatus() != Message.SentStatus.FAILED;
                              boolean isPublicService =
                                      uiMessage.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)
                                      || uiMessage.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE);
                              boolean isFileHelpers = uiMessage.getTargetId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId());
                              // 当前支持 TextMessage, ImageMessage, FileMessage RichContentMessage ReferenceMessage, 是公众号或文件助手小助手不支持
                              boolean isSupportType = uiMessage.getContent() instanceof TextMessage
                                                      || uiMessage.getContent() instanceof ImageMessage
                                                      || uiMessage.getContent() instanceof FileMessage
                                                      || uiMessage.getContent() instanceof RichContentMessage
                                                      || uiMessage.getContent() instanceof ReferenceMessage;
                              // Offered only when all four conditions pass. For example, a sent
                              // ImageMessage in a private chat shows it, but a TextMessage to the
                              // file transfer robot does not.
                              return canReference && isSupportType && !isPublicService && !isFileHelpers;
                          }
                      }).build();
        // Registered at index 2 of the long-press menu, and removed again in onDestroy.
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(clickActionReference,
                2);
        // Public service menu items that carry a URL open it in the in-app web page. The listener
        // always returns true, so items without a URL also count as handled.
        publicServiceMenuClickListener = new IPublicServiceMenuClickListener() {
            @Override
            public boolean onClick(Conversation.ConversationType conversationType, String targetId, PublicServiceMenuItem publicServiceMenuItem) {
                String url = publicServiceMenuItem.getUrl();
                if (url != null) {
                    ARouterManageUtil.startWebActivity(getActivity(), true, url);
                }
                return true;
            }
        };
        RongContext.getInstance().setPublicServiceMenuClickListener(publicServiceMenuClickListener);
    }

    // 聊天界面添加水印
    private void setMessageListWaterMark() {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            // The conversation type comes from the last URI path segment, upper-cased with
            // Locale.US, so "group" becomes GROUP; a segment that matches no enum name makes
            // valueOf throw IllegalArgumentException.
            conversationType = Conversation.ConversationType.valueOf(getUri().getLastPathSegment().toUpperCase(Locale.US));
            // Only one-to-one and group chats get the watermark background.
            if (conversationType.equals(Conversation.ConversationType.PRIVATE) || conversationType.equals(Conversation.ConversationType.GROUP)) {
                WaterMark waterMark = new WaterMark.Builder(getActivity())
                        .setContentColor(getActivity().getResources().getColor(cn.rongcloud.rce.R.color.rce_conversation_water_mark_content))
                        .setBackGroudColor(getActivity().getResources().getColor(cn.rongcloud.rce.R.color.rce_conversation_water_mark_bg))
                        .build();
                containerView.setBackground(waterMark.getBitmapDrawable());
            }
        }
    }

    public void hideExtension() {
        extension.setVisibility(View.GONE);
    }

    /**
     * Removes every plugin whose exact runtime class is among the given classes; subclasses do not
     * match. It first strips them from the list getPluginModules returns, keeping a copy of all
     * entries, then calls extension.removePlugin for each match in that copy.
     */
    public void removePlugins(Class<? extends IPluginModule>... plugins) {
        List<IPluginModule> pluginModules = extension.getPluginModules();
        Iterator<IPluginModule> iterator = pluginModules.iterator();
        List<IPluginModule> oldList = new ArrayList<>();
        while (iterator.hasNext()) {
            IPluginModule cur = iterator.next();
            oldList.add(cur);
            for (final Class<? extends IPluginModule> plugin : plugins) {
                // Class identity (==) is used, not instanceof.
                if (cur.getClass() == plugin) {
                    iterator.remove();
                }
            }
        }
        for (IPluginModule pl : oldList) {
            for (final Class<? extends IPluginModule> plugin : plugins) {
                if (pl.getClass() == plugin) {
                    extension.removePlugin(pl);
                }
            }
        }
    }

    /**
     * Replaces the first CombineLocationPlugin in the plugin list with a DefaultLocationPlugin at
     * the same index, so the plugin keeps its place; if there is none, the list is left as it is.
     */
    public void addDefaultLocationPlugin() {
        List<IPluginModule> pluginModules = extension.getPluginModules();
        for (int i = 0; i < pluginModules.size(); i++) {
            IPluginModule iPluginModule = pluginModules.get(i);
            if (iPluginModule instanceof CombineLocationPlugin) {
                pluginModules.remove(i);
                pluginModules.add(i, new DefaultLocationPlugin());
                return;
            }
        }
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        rceAdapter = new RceMessageListAdapter(context);
        return rceAdapter;
    }

    @Override
    public void getPublicServiceProfile(Conversation.PublicServiceType conversationType, final String targetId) {
        PublicServiceTask.getInstance().getPublicServiceProfile(conversationType, targetId, new SimpleResultCallback<PublicServiceProfile>() {
            @Override
            public void onSuccessOnUiThread(PublicServiceProfile result) {
                if (result != null) {
                    updatePublicServiceMenu(result);
                }
                if (!PublicServiceTask.getInstance().isExtensionEnable(targetId)) {
                    hideExtension();
                }
            }
        });
    }

    public void setMemberCount(int count) {
        // Passes the member count to the adapter; calling it before onResolveAdapter throws
        // NullPointerException.
        rceAdapter.setMemberCount(count);
    }

    public void setBackground(Drawable drawable) {
        // setBackground only exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            containerView.setBackground(drawable);
        } else {
            containerView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        // Adds the forward action at index 0 of the parent's list, so it shows first.
        List<IClickActions> clickActions = super.getMoreClickActions();
        clickActions.add(0, new ForwardClickActions());
        return clickActions;
    }

    @Override
    public void onReadReceiptStateClick(Message message) {
        // Read receipt details open only for group messages; clicks in other conversation types do
        // nothing.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(getActivity(), ReadReceiptDetailActivity.class);
            intent.putExtra(Const.MESSAGE, message);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSendToggleClick(View v, String text) {
        // Empty or whitespace-only text is only logged and not sent.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            if (referenceMessage == null) {
                TextMessage textMessage = TextMessage.obtain(text);
                // Mentions gathered in the input become ALL if the ID list has the literal "ALL",
                // and PART otherwise.
                MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
                if (mentionedInfo != null) {
                    if (mentionedInfo.getMentionedUserIdList().contains("ALL")) {
                        mentionedInfo.setType(MentionedInfo.MentionedType.ALL);
                    } else {
                        mentionedInfo.setType(MentionedInfo.MentionedType.PART);
                    }

                    textMessage.setMentionedInfo(mentionedInfo);
                }
                Message message = Message.obtain(getTargetId(), getConversationType(), textMessage);
                RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
            } else {
                // With a pending quote, the typed text is wrapped in a ReferenceMessage. The quote
                // state is then cleared and the extension collapsed, so only one message carries
                // each quote.
                ReferenceMessage sendMessage = referenceMessage.buildSendText(text);
                Message message = Message.obtain(getTargetId(), getConversationType(), sendMessage);
                RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
                referenceMessage = null;
                referenceView.clearReference();
                extension.collapseExtension();
            }
        } else {
            RceLog.w(TAG, "text is null");
        }
    }

    @Override
    public void onSwitchToggleClick(View v, final ViewGroup inputContainerView) {
        super.onSwitchToggleClick(v, inputContainerView);
        // After super switches input mode, any pending quote is dropped whenever the voice input
        // toggle is not visible.
        if (mVoiceInputToggle.getVisibility() != View.VISIBLE) {
            if (referenceView != null) {
                referenceView.clearReference();
            }
            referenceMessage = null;
        }
    }

    @Override
    public void onResendItemClick(Message message) {
        // Reference messages are resent directly; all other types go through the parent's resend
        // handling.
        if (message.getContent() instanceof ReferenceMessage) {
            RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        } else {
            super.onResendItemClick(message);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the red packet request send a RedPacketMessage built from the "redPacketId"
        // and "redPacketContent" extras. If the extras bundle is missing, nothing is sent and
        // super is not called.
        if (requestCode == RedPacketPlugin.RED_PACKET_REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String redPacketId = bundle.getString("redPacketId");
                String redPacketContent = bundle.getString("redPacketContent");
                RedPacketMessage redPacketMessage = new RedPacketMessage();
                redPacketMessage.setRedPacketId(redPacketId);
                redPacketMessage.setRedPacketContent(redPacketContent);
                Message message = Message.obtain(getTargetId(), getConversationType(), redPacketMessage);
                RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void getRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, long dateTime, final int count, final IHistoryDataResultCallback<List<Message>> callback) {
        // Group chats page from the stored oldest sent time once one exists; other types always
        // use the given dateTime.
        long startTime = dateTime;
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            if (remoteHistoryMsgReqStartTime != -1) {
                startTime = remoteHistoryMsgReqStartTime;
            }
        }
        RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, startTime, count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                boolean onRemove = false;
                boolean onRefreshComplete = false;
                if (messages != null && messages.size() > 0) {
                    if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                        int initSize = messages.size();
                        Iterator<Message> iterator = messages.iterator();
                        List<Integer> list = new ArrayList<>();
                        // The paging anchor is the last message's sent time, taken before
                        // filtering, so removed notices still move paging backwards.
                        remoteHistoryMsgReqStartTime = messages.get(messages.size() - 1).getSentTime();
                        while (iterator.hasNext()) {
                            Message message = iterator.next();
                            // Hidden member quit and kick notices are removed from the page and
                            // deleted locally by message ID, so they are not shown again.
                            if (filterGroupMemberQuitMessage(message)) {
                                list.add(message.getMessageId());
                                iterator.remove();
                            }
                        }
                        if (list.size() > 0) {
                            int[] removeMessages = new int[list.size()];
                            for (int i = 0; i < list.size(); i++) {
                                removeMessages[i] = list.get(i);
                            }
                            IMTask.IMLibApi.deleteMessages(removeMessages, null);
                            // 整页都被过滤掉时继续向前拉取
                            if (initSize == count) {
                                onRemove = messages.size() == 0;
                                onRefreshComplete = !onRemove;
                            }
                        }
                    }
                }

                if (onRemove) {
                    // Calls itself again with the new anchor. This repeats for as long as full
                    // pages are filtered out completely, and the caller's callback waits for the
                    // first page that keeps something.
                    getRemoteHistoryMessages(conversationType, targetId, remoteHistoryMsgReqStartTime, count, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(messages);
                    }
                    if (onRefreshComplete) {
                        // Ends the pull-to-refresh by hand, passing count for both counts, when
                        // filtering left a full-size page only partly filled.
                        autoRefreshListView.onRefreshComplete(count, count, false);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.e(TAG, "getRemoteHistoryMessages " + errorCode);
                if (callback != null) {
                    // On error the callback gets null rather than an empty list.
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Returns true when a message should be hidden: a member quit or kick notice that the current
     * user is neither the group manager of nor a target of. When the manager is unknown (null),
     * every such notice is hidden. Other content and other action types return false.
     */
    private boolean filterGroupMemberQuitMessage(Message message) {
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof GroupMemberChangedNotifyMessage) {
            GroupMemberChangedNotifyMessage groupMessage =
                    (GroupMemberChangedNotifyMessage) messageContent;
            GroupMemberChangedNotifyMessage.GroupActionType groupActionType =
                    groupMessage.getActionType();
            String groupId = groupMessage.getGroupId();
            String managerId = GroupTask.getInstance().getGroupManagerId(groupId);
            switch (groupActionType) {
                case ACTION_QUIT:
                case ACTION_KICK:
                    if (managerId == null) {
                        return true;
                    } else if (IMTask.IMKitApi.getCurrentUserId().equals(managerId)) {
                        // 群主处理所有消息
                        return false;
                    } else if (groupMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId())) {
                        // 被移除者处理自己的被移除消息
                        return false;
                    }
                    return true;
                default:
            }
        }
        return false;
    }

    public void collapseExtension() {
        if (extension != null) {
            extension.collapseExtension();
        }
    }

    @Override
    public boolean showMoreClickItem() {
        return true;
    }

    @Override
    public void onDismissed(final GroupNotifyMessage message) {
        // Skips the work once detached. The rest is posted to the handler so the UI is changed on
        // its thread.
        if (isDetached()) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                String targetId = extension.getTargetId();
                // Acts only when the dismissed group is the one open in this chat.
                if (targetId != null && targetId.equals(message.getGroupId())) {
                    // For custom groups, the input is cleared and group info fetched again. If
                    // someone other than the current user manages it, an update event is posted.
                    // If the current user is the manager, or the info is null, the screen closes.
                    if (message.getGroupType() == GroupInfo.GroupType.CUSTOM) {
                        if (getActivity() instanceof ChatActivity) {
                            ((ChatActivity) getActivity()).clearEditText();
                            GroupTask.getInstance().getGroupInfo(message.getGroupId(), new SimpleResultCallback<GroupInfo>() {
                                @Override
                                public void onSuccessOnUiThread(final GroupInfo info) {
                                    if (info != null) {
                                        if (!info.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                                            EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(info));
                                        } else {
                                            getActivity().finish();
                                        }
                                    } else {
                                        getActivity().finish();
                                    }
                                }
                            });
                        }
                    } else {
                        // For other group types, a dialog is shown that can't be cancelled; its
                        // positive button closes the screen and the negative button does nothing.
                        PromptDialog dialog = PromptDialog.newInstance(getActivity(), getString(cn.rongcloud.rce.R.string.rce_group_dismissed_dialog));
                        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                getActivity().finish();
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        });
                        dialog.disableCancel();
                        dialog.setCancelable(false);
                        dialog.show();

                        if (getActivity() instanceof ChatActivity) {
                            ((ChatActivity) getActivity()).clearEditText();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The aspect's before-advice runs with a join point for this call, before the fragment's
        // own creation.
        org.aspectj.lang.JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onFragmentOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        // Registers with the event bus so threadMode receives EventCommon events; onDestroy
        // unregisters.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        // Resets the history anchor so a reused instance starts paging from the caller's time
        // again.
        remoteHistoryMsgReqStartTime = -1;
        RongMessageItemLongClickActionManager.getInstance().removeMessageItemLongClickAction(clickActionReference);
        // The shared listener is cleared only if it is still this fragment's, so a newer chat's
        // listener is left in place.
        if (RongContext.getInstance().getPublicServiceMenuClickListener() == publicServiceMenuClickListener) {
            RongContext.getInstance().setPublicServiceMenuClickListener(null);
        }
        super.onDestroy();
        GroupTask.getInstance().removeGroupActionObserver(this);
        EventBusUtils.unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back first cancels a pending quote: the result is forced to true so the screen stays,
        // whatever the parent returned.
        boolean result = super.onBackPressed();
        if (referenceMessage != null) {
            referenceMessage = null;
            referenceView.clearReference();
            result = true;
        }
        return result;
    }

    public EditText getInputEditText() {
        return extension.getInputEditText();
    }

    /**
     * Updates the long-press more-actions state for the message carried by a custom long-click
     * event.
     */
    public void onEventMainThread(Event.OnCustomLongClickEvent event) {
        setMoreActionState(event.getUiMessage());
    }

    /**
     * Turns voice input mode back to text: it restores the voice toggle icon, hides the voice
     * input, and records NORMAL as the input bar state for this conversation. It does nothing if
     * voice input isn't showing or the fragment has no activity.
     */
    public void hideRceVoiceInputToggle() {
        if (mVoiceInputToggle != null) {
            if (mVoiceInputToggle.getVisibility() == View.VISIBLE) {
                if (getActivity() == null) {
                    return;
                }
                mVoiceToggle.setImageResource(io.rong.imkit.R.drawable.rc_voice_toggle_selector);
                mVoiceInputToggle.setVisibility(View.GONE);

                // The saved input bar state is keyed by a short MD5 of the user ID, target ID and
                // conversation type name, so each user and conversation keeps its own state.
                String key = DeviceUtils.ShortMD5(IMTask.IMKitApi.getCurrentUserId(), getTargetId(), getConversationType().getName());
                ExtensionHistoryUtil.setExtensionBarState(getActivity(), key, getConversationType(), ExtensionHistoryUtil.ExtensionBarState.NORMAL);
                mEditTextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon event) {
        // Only "event_red_packet_refresh" events are handled. Their payload must be an Integer
        // message ID, or the cast and unboxing throw.
        if (event != null && "event_red_packet_refresh".equals(event.getType())) {
            int messageId = (Integer) event.getObject();
            updateMessage(messageId);
        }
    }

    /**
     * Redraws one visible row in place by calling getView with its current child view, instead of
     * refreshing the whole list.
     */
    private void updateMessage(int messageId) {
        int firstPosition = autoRefreshListView.getFirstVisiblePosition();
        int headerCount = autoRefreshListView.getHeaderViewsCount();
        int position = rceAdapter.findPosition(messageId);
        // The list child index is the adapter position plus header rows minus the first visible
        // position: for position 10, 1 header and first visible 8, the child index is 3.
        int childPosition = position + headerCount - firstPosition;
        View view = autoRefreshListView.getChildAt(childPosition);
        int lastPosition = autoRefreshListView.getLastVisiblePosition();
        // A null child means the row is off screen, so nothing is redrawn.
        if (view != null && childPosition <= lastPosition) {
            rceAdapter.getView(position, view, autoRefreshListView);
        }
    }

    /**
     * Static join point describing onCreate, passed to the aspect's before-advice each time
     * onCreate runs.
     */
    private static final org.aspectj.lang.JoinPoint.StaticPart onCreateJoinPoint;

    static {
        // Builds the onCreate join point once, when the class loads, from a method signature
        // naming this class, the Bundle parameter and a void return.
        Factory factory = new Factory("ChatFragment.java", ChatFragment.class);
        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "cn.rongcloud.rce.ui.chat.ChatFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 510);
    }
}

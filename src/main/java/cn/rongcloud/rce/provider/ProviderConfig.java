/*
 * Sets up the chat UI once at startup. init registers custom message content classes and their
 * display templates with the IM kit, adds conversation-list templates, adjusts the extension
 * modules and attaches the contact-card plugin. It then installs a single conversation click
 * listener that routes portrait, message, link and long clicks, adds a message interceptor, and
 * adds the forward and copy long-press actions. registerRceExtensionModule works on the extension
 * manager's current module list, so init calls it before the contact-card module is added.
 * getReminderMessage stands apart and maps an error code to a localized string.
 */
package cn.rongcloud.rce.provider;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.contactcard.ContactCardExtensionModule;
import cn.rongcloud.contactcard.IContactCardClickListener;
import cn.rongcloud.contactcard.IContactCardInfoProvider;
import cn.rongcloud.contactcard.IContactCardSelectListProvider;
import cn.rongcloud.contactcard.message.ContactMessage;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.im.red.RedPacketMessage;
import cn.rongcloud.rce.im.red.RedPacketMessageItemProvider;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.message.ApprovalMessage;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PublicServiceInfoUpdateMessage;
import cn.rongcloud.rce.lib.message.RCEDeviceMonitorMessage;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.lib.message.TestMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.reference.ReferenceMessage;
import cn.rongcloud.rce.reference.ReferenceMessageItemProvider;
import cn.rongcloud.rce.ui.call.CallContext;
import cn.rongcloud.rce.ui.chat.MessageZoomActivity;
import cn.rongcloud.rce.ui.chat.PublicServiceChatDetailActivity;
import cn.rongcloud.rce.ui.chat.provider.GroupChatItemProvider;
import cn.rongcloud.rce.ui.chat.provider.PrivateChatItemProvider;
import cn.rongcloud.rce.ui.chat.provider.TestMessageItemProvider;
import cn.rongcloud.rce.ui.contact.ContactCardSinglePickActivity;
import cn.rongcloud.rce.ui.contact.RobotDetailActivity;
import cn.rongcloud.rce.ui.contact.UserDetailActivity;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.forward.ForwardActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.pin.PinAlbumBitmapCacheHelper;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPagerActivity;
import cn.rongcloud.rce.ui.utils.Const;

import com.calsalia.modulebase.router.ARouterManageUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utils.RongOperationPermissionUtils;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.NotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.sight.message.SightMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members, so there is no instance to create. The only mutable state is the
 * double-click timestamp array inside the anonymous conversation click listener.
 */
public class ProviderConfig {

    private static final String TAG = "ProviderConfig";

    /**
     * 注册自定义消息类型、消息模板、会话列表模板、扩展插件、名片插件、
     * 会话界面点击监听、消息拦截器和消息长按操作。
     */

    public static void init(final Context context) {

        //注册发送接收消息类型
        RongIM.registerMessageType(GroupCommandMessage.class);
        RongIM.registerMessageType(GroupNotifyMessage.class);
        RongIM.registerMessageType(GroupMemberChangedNotifyMessage.class);
        RongIM.registerMessageType(ApprovalMessage.class);
        RongIM.registerMessageType(GroupNoticeMessage.class);
        RongIM.registerMessageType(GroupJoinVerifyNotifyMessage.class);
        RongIM.registerMessageType(TestMessage.class);
        RongIM.registerMessageType(RedPacketMessage.class);
        RongIM.registerMessageType(RCEMultiClientMessage.class);
        RongIM.registerMessageType(RCEDeviceMonitorMessage.class);
        RongIM.registerMessageType(ReferenceMessage.class);
        RongIM.registerMessageType(PublicServiceInfoUpdateMessage.class);

        //注册消息模版
        RongIM.registerMessageTemplate(new GroupNotifyMessageProvider());
        RongIM.registerMessageTemplate(new GroupMemberChangedNotifyMessageProvider());
        RongIM.registerMessageTemplate(new ApprovalMessageItemProvider());
        RongIM.registerMessageTemplate(new GroupNoticeMessageItemProvider());
        RongIM.registerMessageTemplate(new GroupJoinVerifyNotifyMessageProvider());
        RongIM.registerMessageTemplate(new TestMessageItemProvider());
        RongIM.registerMessageTemplate(new RedPacketMessageItemProvider());
        RongIM.registerMessageTemplate(new RceRecallMessageItemProvider());
        RongIM.registerMessageTemplate(new CustomerPublicServiceRichContentMessageProvider());
        RongIM.registerMessageTemplate(new CustomerPublicServiceMultiRichContentMessageProvider());
        RongIM.registerMessageTemplate(new ReferenceMessageItemProvider());
        RongIM.registerMessageTemplate(new RceLocationMessageItemProvider());

        //自定义会话列表项
        IMTask.IMKitApi.registerConversationTemplate(new PrivateChatItemProvider());
        IMTask.IMKitApi.registerConversationTemplate(new GroupChatItemProvider());

        // 加载插件
        registerRceExtensionModule();

        // 名片插件
        RongExtensionManager.getInstance().registerExtensionModule(new ContactCardExtensionModule(new IContactCardSelectListProvider() {

            // Starts the single-contact picker through the extension rather than the fragment, so
            // the result comes back to pluginModule under requestCode.
            @Override
            public void onContactPluginClick(int requestCode, Fragment fragment, RongExtension rongExtension, IPluginModule pluginModule) {
                rongExtension.startActivityForPluginResult(new Intent(fragment.getActivity(), ContactCardSinglePickActivity.class), requestCode, pluginModule);
            }
        }, new IContactCardInfoProvider() {
            // Answers the card plugin's request for one contact. For a visitor account it builds
            // the card straight from the arguments, with channelId as the name and title as the
            // portrait. Otherwise it looks up the staff record asynchronously and delivers a
            // one-element list, or null when no record comes back.
            @Override
            public void getContactAppointedInfoProvider(String targetId, String channelId,
                                                        String title, IContactCardInfoCallback iContactCardInfoCallback) {
                // The branch depends on the signed-in user's type, not on the contact being asked
                // about.
                if (UserType.VISITOR.equals(CacheTask.getInstance().getMyStaffInfo().getUserType())) {

                    if (TextUtils.isEmpty(title)) {
                        // When no portrait is given, a default avatar is generated from channelId
                        // and targetId, so the card never gets an empty portrait URI.
                        title = DefaultPortraitGenerate.generateDefaultAvatar(channelId, targetId);
                    }

                    UserInfo userInfo = new UserInfo(targetId, channelId, Uri.parse(title));

                    List<UserInfo> userInfoList = new ArrayList<>();
                    userInfoList.add(userInfo);

                    iContactCardInfoCallback.getContactCardInfoCallback(userInfoList);

                } else {
                    // The answer arrives in onSuccessOnUiThread, after this method has already
                    // returned.
                    UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (staffInfo != null) {

                                // A non-empty alias wins over the real name. With alias "" and
                                // name "Li", the card shows "Li".
                                String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();

                                // The file-transfer robot always shows the localized file-transfer
                                // title, whatever its stored name or alias is.
                                if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                                    name = context.getString(R.string.rce_file_transfer);
                                }

                                // The portrait is always generated from the staff record, so any
                                // portrait passed in for this path is not used.
                                String portrait = DefaultPortraitGenerate.generateDefaultAvatar(staffInfo);

                                UserInfo userInfo = new UserInfo(staffInfo.getUserId(), name, Uri.parse(portrait));


                                List<UserInfo> userInfoList = new ArrayList<>();
                                userInfoList.add(userInfo);

                                iContactCardInfoCallback.getContactCardInfoCallback(userInfoList);

                            } else {
                                // A null staff record is reported as a null list, not as an empty
                                // one.
                                iContactCardInfoCallback.getContactCardInfoCallback(null);
                            }
                        }
                    });
                }
            }

            // Left empty, so a request for all contacts never calls its callback.
            @Override
            public void getContactAllInfoProvider(IContactCardInfoCallback iContactCardInfoCallback) {
            }
        }, new IContactCardClickListener() {
            @Override
            public void onContactCardClick(View v, ContactMessage contactMessage) {
                // A card without an id has nothing to open, so the click is ignored.
                if (TextUtils.isEmpty(contactMessage.getId())) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra(Const.PORTRAIT, contactMessage.getImgUrl());
                intent.putExtra(Const.USER_ID, contactMessage.getId());
                // Only the file-transfer robot opens UserDetailActivity with the portrait and id
                // extras. Every other id goes through JumpRContactDetail, which receives just the
                // id, so the extras are unused on that path.
                if (contactMessage.getId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    intent.setClass(v.getContext(), UserDetailActivity.class);
                    v.getContext().startActivity(intent);
                } else {
                    JumpRContactDetailUtils.JumpRContactDetail(contactMessage.getId());
                }

            }
        }));

        //设置会话界面操作的监听器
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            // Returns true on every path, reporting the click as handled. In a public-service
            // conversation, tapping anyone but yourself opens that service's detail page. Every
            // other tap starts an async staff lookup and returns before the lookup finishes.
            @Override
            public boolean onUserPortraitClick(final Context context, final Conversation.ConversationType conversationType, UserInfo user, final String targetId) {
                if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                    // When you tap your own portrait in a public-service chat, the code falls
                    // through to the staff lookup below.
                    if (!user.getUserId().equals(CacheTask.getInstance().getMyStaffInfo().getUserId())) { //点击自己的头像不进入公众号详情界面
                        Intent intent = new Intent(context, PublicServiceChatDetailActivity.class);
                        intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
                        intent.putExtra(Const.TARGET_ID, targetId);
                        context.startActivity(intent);
                        return true;
                    }
                }
                UserTask.getInstance().getStaffInfo(user.getUserId(), new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(final StaffInfo staffInfo) {
                        // Taps on robot accounts end here with no navigation.
                        if (staffInfo.getUserType() != UserType.ROBOT) {
                            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                                // The group nickname refresh runs in parallel with the jump to the
                                // contact detail. The jump does not wait for the refreshed
                                // nickname.
                                GroupTask.getInstance().getGroupMemberNickNameFromServer(targetId, staffInfo.getUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
                                    @Override
                                    public void onSuccessOnUiThread(GroupSingleMemberInfo result) {
                                        // Combines the staff record with the server's member info.
                                        // A null result skips both the cache refresh and the
                                        // event.
                                        GroupUserInfo groupUserInfo = GroupTask.getInstance().getGroupUserInfo(staffInfo, result);
                                        if (groupUserInfo != null) {
                                            IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
                                            // Posts the new nickname so other listeners can update
                                            // what they display for this group member.
                                            EventBus.getDefault().post(new Event.GroupMemberInfoUpdateEvent(groupUserInfo.getGroupId(),
                                                    groupUserInfo.getUserId(), groupUserInfo.getNickname()));
                                        }

                                    }
                                });
                            }

                            JumpRContactDetailUtils.JumpRContactDetail(staffInfo.getUserId());
                        }
                    }
                });
                return true;
            }

            // Only group conversations are checked. It returns true when the whole group is muted
            // and the member is not whitelisted, or when the member is blacklisted. For example, a
            // muted group with a whitelisted member returns false, and so does an unmuted group
            // with an ordinary member.
            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
                if (conversationType == Conversation.ConversationType.GROUP) {
                    GroupTask.GroupMuteStatus groupMuteStatus = GroupTask.getInstance().getGroupMuteStatus(targetId);
                    GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, userInfo.getUserId());
                    if ((groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON && groupMemberInfo.getMemberMuteStatus() != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST)
                            || (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST)) {
                        return true;
                    }
                }
                return false;
            }

            // Handles files, images and short videos, the file-transfer robot's card and rich
            // content directly. Any other message falls through to double-tap detection, and a
            // double tap on a text or group-notice message opens the zoom view. A false return
            // leaves the click to the kit.
            @Override
            public boolean onMessageClick(final Context context, View view, Message message) {
                if (message.getContent() instanceof FileMessage) {
                    // The action intent is limited to this app's own package, so only an activity
                    // inside the app can receive it.
                    Intent intent = new Intent("cn.rongcloud.rce.openFile");
                    intent.setPackage(view.getContext().getPackageName());
                    intent.putExtra(Const.FILE_MESSAGE, message.getContent());
                    intent.putExtra(Const.MESSAGE, message);
                    // Sends the file content, the whole message and its current progress, so the
                    // receiver has the transfer state along with the file.
                    intent.putExtra(Const.PROGRESS, ((FileMessage) message.getContent()).progress);
                    view.getContext().startActivity(intent);
                    return true;
                } else if (message.getContent() instanceof ImageMessage || message.getContent() instanceof SightMessage) {
                    // When media operations are not permitted, a short video is not opened, but
                    // the click still counts as handled.
                    if (message.getContent() instanceof SightMessage && !RongOperationPermissionUtils.isMediaOperationPermit(view.getContext())) {
                        //当前不允许媒体操作时不打开小视频
                        return true;
                    }
                    Intent intent = new Intent(context.getApplicationContext(), ConversationPicturesPagerActivity.class);
                    intent.putExtra(Const.MESSAGE, message);
                    view.getContext().startActivity(intent);
                    return true;
                } else if (message.getContent() instanceof ContactMessage) {
                    ContactMessage contactMessage = (ContactMessage) message.getContent();
                    String fileTransferRobotId = FeatureConfigManager.getInstance().getFileTransferRobotId();
                    // The null check keeps equals from being called on a null id. Cards that are
                    // not the robot's fall through to the double-tap check.
                    if (fileTransferRobotId != null) {
                        if (fileTransferRobotId.equals(contactMessage.getId())) {
                            Intent intent = new Intent(view.getContext(), RobotDetailActivity.class);
                            intent.putExtra(Const.USER_ID, fileTransferRobotId);
                            view.getContext().startActivity(intent);
                            return true;
                        }
                    }

                } else if (message.getContent() instanceof RichContentMessage) {
                    RichContentMessage content = (RichContentMessage) message.getContent();
                    // Rich content opens its URL in the in-app web activity.
                    ARouterManageUtil.startWebActivity(context, true, content.getUrl());
                    return true;
                }

                //双击放大消息
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);    //左移，最后一个位置记录开机以来的时间，首尾时间相差不超过 500 毫秒即为双击
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // Worked example: the first click at 1000 ms leaves [0, 1000], and the check 0 >=
                // 500 fails. A second click at 1300 ms leaves [1000, 1300], and 1000 >= 800
                // passes, so it is a double tap.
                if (mHits[0] >= (mHits[mHits.length - 1] - 500)) {
                    //需要放大处理的消息

                    if (message.getContent() instanceof TextMessage || message.getContent() instanceof GroupNoticeMessage) {
                        Intent intent = new Intent(context, MessageZoomActivity.class);
                        intent.putExtra("MessageAmplification", message);
                        context.startActivity(intent);
                        // The fade transition is applied only when the context is an Activity,
                        // since other contexts cannot override transitions.
                        if (context instanceof Activity) {
                            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link, Message message) {
                // Every link in a message opens in the in-app web activity, and the click is
                // always reported as handled.
                ARouterManageUtil.startWebActivity(context, true, link);
                return true;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                // 不处理弹框展示操作，直接返回 true
                if (message.getContent() instanceof GroupNotifyMessage
                        || message.getContent() instanceof GroupMemberChangedNotifyMessage) {
                    return true;
                }

                return false;
            }

            // The last two click times, in uptime milliseconds. One listener instance is
            // registered, so this array is shared by message clicks in every conversation.
            long[] mHits = new long[2];
        });

        // Installed after the click listener; the two are independent.
        setRceMessageInterceptor();

        //融云消息 增加转发和复制功能
        setMessageItemLongClickAction(context);

        // 二维码扫描配置：关闭震动和声音
        new QRCodeManager.Config().setVibrateMode(false).setVoiceMode(false);

        // These helpers receive the context passed to init, so init must run before they are used.
        PinAlbumBitmapCacheHelper.init(context);
        CallContext.init(context);
    }

    /**
     * Hides group quit and kick notices that do not concern the current user. It deletes such a
     * notice locally and returns true. Every other message returns false and is shown normally.
     */
    private static void setRceMessageInterceptor() {
        //Rce 自定义消息条件筛选
        IMTask.IMKitApi.setMessageInterceptor(new RongIM.MessageInterceptor() {
            @Override
            public boolean intercept(Message message) {
                MessageContent messageContent = message.getContent();
                if (messageContent instanceof GroupMemberChangedNotifyMessage) {
                    final GroupMemberChangedNotifyMessage groupMemberChangedNotifyMessage =
                            (GroupMemberChangedNotifyMessage) messageContent;
                    GroupMemberChangedNotifyMessage.GroupActionType type = groupMemberChangedNotifyMessage.getActionType();
                    // A group whose manager id is unknown counts as a case to hide.
                    String managerId = GroupTask.getInstance().getGroupManagerId(groupMemberChangedNotifyMessage.getGroupId());
                    switch (type) {
                        case ACTION_QUIT:
                        case ACTION_KICK:
                            // Example: the manager sees every quit or kick notice, and a member
                            // who was removed sees their own notice. A non-manager bystander gets
                            // the notice deleted.
                            if (managerId == null || (!IMTask.IMKitApi.getCurrentUserId().equals(managerId)
                                    && !groupMemberChangedNotifyMessage.getTargetUserIds().contains(IMTask.IMKitApi.getCurrentUserId()))) {

                                // deleteMessages takes an array, so the single id is wrapped in a
                                // one-element array.
                                int[] ids = new int[1];
                                ids[0] = message.getMessageId();
                                IMTask.IMLibApi.deleteMessages(ids, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean deleted) {
                                        // The conversation is checked again only after the
                                        // deletion is confirmed; failures in either callback are
                                        // ignored.
                                        if (deleted) {
                                            // Only whether any history is left matters here, so
                                            // three messages are enough to tell.
                                            IMTask.IMLibApi.getHistoryMessages(Conversation.ConversationType.GROUP, groupMemberChangedNotifyMessage.getGroupId(), -1, 3, new RongIMClient.ResultCallback<List<Message>>() {
                                                @Override
                                                public void onSuccess(List<Message> messages) {
                                                    // If the hidden notice was the group's only message,
                                                    // the conversation is removed so no empty entry
                                                    // stays in the list.
                                                    if (messages == null || messages.size() == 0) {
                                                        IMTask.IMKitApi.removeConversation(Conversation.ConversationType.GROUP,
                                                                groupMemberChangedNotifyMessage.getGroupId(), null);

                                                    } else {
                                                        // Carries the group id and the deleted message id so
                                                        // listeners can drop that message from their view.
                                                        EventBus.getDefault().post(new Event.GroupMemberChangeEvent(message.getTargetId(),
                                                                message.getMessageId()));
                                                    }
                                                }

                                                @Override
                                                public void onError(RongIMClient.ErrorCode errorCode) {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                    }
                                });

                                // Returns at once, while the deletion and the follow-up checks
                                // finish later in callbacks.
                                return true;
                            }
                            // This is the case where the manager or a target user sees the notice,
                            // so it is kept.
                            break;
                        default:
                            break;
                    }

                }
                return false;
            }
        });
    }

    /**
     * 用 RceExtensionModule 替换融云默认的扩展模块，
     * 并在对应功能未开启时移除红包和表情扩展模块。
     */

    public static void registerRceExtensionModule() {
        // Modules from other libraries are matched by their simple class name rather than by type,
        // so those classes need no import. A renamed class would no longer match.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule deFaultModule = null;
        IExtensionModule jrmfModule = null;
        IExtensionModule bqmmModule = null;
        // If the manager returns no list, nothing happens, including the feature checks below.
        if (moduleList != null) {
            for (IExtensionModule iExtensionModule : moduleList) {
                if (iExtensionModule instanceof DefaultExtensionModule) {
                    deFaultModule = iExtensionModule;
                } else if (iExtensionModule.getClass().getSimpleName().equals("JrmfExtensionModule")) {
                    jrmfModule = iExtensionModule;
                } else if (iExtensionModule.getClass().getSimpleName().equals("BQMMExtensionModule")) {
                    bqmmModule = iExtensionModule;
                }
            }
            // The default module is swapped for RceExtensionModule only when a default module is
            // found.
            if (deFaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(deFaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new RceExtensionModule());
            }

            //红包
            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REDPACKET)) {
                RongExtensionManager.getInstance().unregisterExtensionModule(jrmfModule);
            }
            //表情
            if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_EMOTICON)) {
                RongExtensionManager.getInstance().unregisterExtensionModule(bqmmModule);
            }
        }
    }

    /**
     * 添加消息长按的转发和复制操作。
     */

    private static void setMessageItemLongClickAction(final Context context) {
        // 添加转发消息ClickAction
        MessageItemLongClickAction messageItemLongClickAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_forward_message)
                .showFilter(new MessageItemLongClickAction.Filter() {
                    // The forward action is hidden for notification, voice, group-notify and
                    // member-changed messages, and for messages whose send failed or was canceled.
                    // Everything else may be forwarded.
                    @Override
                    public boolean filter(UIMessage uiMessage) {
                        if (uiMessage.getContent() instanceof NotificationMessage) {
                            return false;
                        }

                        if (uiMessage.getContent() instanceof VoiceMessage) {
                            return false;
                        }
                        if (uiMessage.getContent() instanceof GroupNotifyMessage) {
                            return false;
                        }

                        if (uiMessage.getContent() instanceof GroupMemberChangedNotifyMessage) {
                            return false;
                        }

                        // A message that never reached the server is not offered for forwarding.
                        if (uiMessage.getSentStatus() == Message.SentStatus.FAILED || uiMessage.getSentStatus() == Message.SentStatus.CANCELED) {
                            return false;
                        }
                        return true;
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // A group notice is rebuilt as a plain text message with the same target and
                    // conversation type before forwarding. Other messages are forwarded as they
                    // are. The forward screen is flagged as a single-message forward.
                    @Override
                    public boolean onMessageItemLongClick(final Context context, UIMessage uiMessage) {
                        //转发操作
                        //群公告消息转为文本消息后再转发
                        Message message;
                        if (uiMessage.getContent() instanceof GroupNoticeMessage) {
                            TextMessage textMessage = TextMessage.obtain(((GroupNoticeMessage) uiMessage.getContent()).getContent());
                            message = Message.obtain(uiMessage.getTargetId(), uiMessage.getConversationType(), textMessage);
                        } else {
                            message = uiMessage.getMessage();
                        }
                        Intent intent = new Intent(context, ForwardActivity.class);
                        intent.putExtra(ForwardConst.SINGLE_FORWARD, true);
                        intent.putExtra(ForwardConst.FORWARD_MESSAGE, message);
                        context.startActivity(intent);
                        return true;
                    }
                })
                .build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageItemLongClickAction, 1);

        // 添加复制ClickAction
        MessageItemLongClickAction messageItemLongClickActionCopy = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_copy_message)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    // The show filter below lets only group-notice and reference messages reach
                    // this listener, so the cast in the else branch always gets a group notice. A
                    // reference message copies its edited send text. A group notice copies the
                    // localized notice prefix followed by its content.
                    @Override
                    public boolean onMessageItemLongClick(final Context context, UIMessage uiMessage) {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (uiMessage.getContent() instanceof ReferenceMessage) {
                            ReferenceMessage referenceMessage = (ReferenceMessage) uiMessage.getContent();
                            clipboardManager.setText(referenceMessage.getEditSendText());
                        } else {
                            String text = context.getString(R.string.rce_group_notice_all) + ((GroupNoticeMessage) uiMessage.getContent()).getContent();
                            clipboardManager.setText(text);
                        }
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage uiMessage) {
                        // The copy action appears only for group-notice and reference messages.
                        return uiMessage.getContent() instanceof GroupNoticeMessage
                                || uiMessage.getContent() instanceof ReferenceMessage;
                    }
                })
                .build();
        RongMessageItemLongClickActionManager.getInstance().addMessageItemLongClickAction(messageItemLongClickActionCopy, 1);
    }

    /**
     * Callback that receives the UIMessage whose more-action entry was clicked.
     */
    public interface MoreActionClickListener {
        void onMoreActionClick(UIMessage uiMessage);
    }

    /**
     * rceErrorCode must not be null, because the first test calls equals on it. USER_NOT_FOUND and
     * STAFF_NOT_FOUND share one message, and so do the two verify-code errors. Any code not
     * listed, for example one added later, returns null, so callers must handle a null result.
     */
    public static String getReminderMessage(RceErrorCode rceErrorCode, Context context) {
        String reminderMsg = null;
        //错误类型
        if (rceErrorCode.equals(RceErrorCode.NOT_PERMITTED)) {//没有权限
            reminderMsg = context.getString(R.string.rce_not_permitted);
        } else if (rceErrorCode.equals(RceErrorCode.NOT_SUPPORT)) {//不支持此方法
            reminderMsg = context.getString(R.string.rce_not_support);
        } else if (rceErrorCode.equals(RceErrorCode.MISC_FAILURE)) {//未知原因
            reminderMsg = context.getString(R.string.rce_misc_failure);
        } else if (rceErrorCode.equals(RceErrorCode.NOT_IMPLEMENT)) { //未实现
            reminderMsg = context.getString(R.string.rce_not_implementation);
        } else if (rceErrorCode.equals(RceErrorCode.RONG_SERVER_FAILURE)) { //SERVER 出错
            reminderMsg = context.getString(R.string.rce_service_unavailable);
        } else if (rceErrorCode.equals(RceErrorCode.INVALID_PARAMETER)) { //参数有错
            reminderMsg = context.getString(R.string.rce_invalid_parameter);
        } else if (rceErrorCode.equals(RceErrorCode.USER_NOT_FOUND) || rceErrorCode.equals(RceErrorCode.STAFF_NOT_FOUND)) { //找不到用户
            reminderMsg = context.getString(R.string.rce_account_not_exist);
        } else if (rceErrorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) { //密码不对
            reminderMsg = context.getString(R.string.rce_login_password_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_UNAUTHORIZED)) { //无授权
            reminderMsg = context.getString(R.string.rce_user_unauthorized);
        } else if (rceErrorCode.equals(RceErrorCode.USER_NO_LOGIN)) {//用户没有登入
            reminderMsg = context.getString(R.string.rce_user_not_login);
        } else if (rceErrorCode.equals(RceErrorCode.USER_DISABLED)) {//用户被禁用
            reminderMsg = context.getString(R.string.rce_user_disabled);
        } else if (rceErrorCode.equals(RceErrorCode.USER_BLOCKED)) { //帐号被禁止
            reminderMsg = context.getString(R.string.rce_account_forbidden);
        } else if (rceErrorCode.equals(RceErrorCode.USER_SEND_CODE_OVER_FREQUENCY)) { //发验证码请求太过频繁
            reminderMsg = context.getString(R.string.rce_request_frequency);
        } else if (rceErrorCode.equals(RceErrorCode.USER_INVALID_PHONE_NUMBER)) { //无效的手机号
            reminderMsg = context.getString(R.string.rce_phone_number_format_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_VERIFY_CODE_ERROR) || rceErrorCode.equals(RceErrorCode.USER_VERIFY_CODE_OVER_TIME)) { //验证码获取超时或者验证码错误过多
            reminderMsg = context.getString(R.string.rce_verify_code_invalid);
        } else if (rceErrorCode == RceErrorCode.USER_NAME_INVALID_FORMAT) {//无效的用户名
            reminderMsg = context.getString(R.string.rce_register_invalid_name);
        } else if (rceErrorCode.equals(RceErrorCode.NETWORK_ERROR)) { //请求服务器异常
            reminderMsg = context.getString(R.string.rce_network_error);
        } else if (rceErrorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {//帐号被锁定
            reminderMsg = context.getString(R.string.rce_account_locked);
        } else if (rceErrorCode.equals(RceErrorCode.UNKNOWN)) { //未知
            reminderMsg = context.getString(R.string.rce_unknown_error);
        }
        return reminderMsg;
    }
}

/*
 * Connects the app's login to the IM kit and keeps the kit supplied with names, portraits and
 * group data. onInit runs first and installs everything: the custom message types, the listeners
 * for received messages, connection status and conversation taps, and the providers the kit asks
 * for user, group and member details. onLoginSuccess then connects with the cached token, and
 * onLogout disconnects. The volatile connected flag is shared between these and the status
 * listener, so a refused token forces a new login only after a connect has succeeded. Received
 * notices go through dispatch, which either refreshes the group first and then tells other tasks,
 * or posts straight to the event bus.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.ConferenceCallNotifyMessage;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.FriendNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PinNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.message.PublicServiceInfoUpdateMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.PortraitUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MediaMessageContent;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;

/**
 * The IM link of the data layer. It starts the IM kit, connects with the IM token each login hands
 * over and reports the outcome through the dispatcher (AuthTask tells the login observers), gives
 * the kit the names and portraits of users and groups, watches the connection (a token the IM
 * server no longer takes means logging in again) and hands the app's own notices among the
 * received messages to the tasks that react. IMKitApi and IMLibApi are the app's way to the kit
 * and to the IM client.
 */
public class IMTask extends ITask {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * gets the same task.
     */
    private static final IMTask INSTANCE = new IMTask();

    /**
     * A copy-on-write list, so the kit can loop over it while a screen adds itself; each loop
     * works on the list as it was when the loop began.
     */
    private final List<ConversationClickObserver> conversationClickObservers = new CopyOnWriteArrayList<>();
    /** True from a successful connect until logout or a refused token. */
    private volatile boolean connected;

    /** Taps in the conversation list; true: handled, the kit does nothing more. */
    public interface ConversationClickObserver {
        /**
         * Returning true stops the loop in the behaviour listener, so observers added later are
         * not asked.
         */
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private IMTask() {
    }

    public static IMTask getInstance() {
        return INSTANCE;
    }

    /**
     * Equality is checked first, so a screen that registers twice is still asked only once per
     * tap.
     */
    public void addConversationClickObserver(ConversationClickObserver observer) {
        if (!conversationClickObservers.contains(observer)) {
            conversationClickObservers.add(observer);
        }
    }

    @Override
    public void onInit(Context context, TaskDispatcher taskDispatcher) {
        // The base class sets up its state first, including the taskDispatcher that the connect
        // callbacks use later.
        super.onInit(context, taskDispatcher);
        // The kit is started before any message types, listeners or providers are handed to it
        // below.
        RongIM.init(context);
        // The seven notice types are registered so the kit can decode them into these classes;
        // dispatch only recognises content of these classes.
        for (Class<? extends MessageContent> type : Arrays.asList(GroupNotifyMessage.class,
                GroupMemberChangedNotifyMessage.class, PublicServiceInfoUpdateMessage.class,
                ConferenceCallNotifyMessage.class, PresenceNotificationMessage.class, FriendNotifyMessage.class,
                PinNotifyMessage.class)) {
            RongIM.registerMessageType(type);
        }
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                // Every received message goes through dispatch; content of any other class falls
                // through all the instanceof checks and is ignored.
                dispatch(message.getContent());
                // False is returned for every message, whatever dispatch did with it.
                return false;
            }
        });
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                // The check on connected means a refused token reported before the first
                // successful connect is ignored here and left to onError. Clearing the flag first
                // means repeated TOKEN_INCORRECT reports cause only one reLogin.
                if (status == ConnectionStatus.TOKEN_INCORRECT && connected) {
                    connected = false;
                    AuthTask.getInstance().reLogin(ReLoginType.TOKEN_INVALID);
                }
            }
        });
        // Answers come only from userInfo: from the database at once when possible, otherwise null
        // now and a cache refresh once the fetch returns. The true flag asks the kit to cache what
        // it is given.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                return userInfo(userId);
            }
        }, true);
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String groupId) {
                // The group comes only from an asynchronous fetch, so the kit receives null now
                // and gets the group through refreshGroupInfoCache once the result arrives on the
                // UI thread. No failure callback is overridden here.
                GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo result) {
                        RongIM.getInstance().refreshGroupInfoCache(group(result));
                    }
                });
                return null;
            }
        }, true);
        RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
            @Override
            public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
                // Only the database is read. A member with no nickname gives null, the same as an
                // unknown member.
                GroupMemberInfo member = GroupTask.getInstance().getGroupMemberFromDb(groupId, userId);
                return member == null || TextUtils.isEmpty(member.getNickName()) ? null
                        : new GroupUserInfo(groupId, userId, member.getNickName());
            }
        }, true);
        // Of the four taps, only a plain click and a portrait click are passed on to the
        // observers; long clicks always return false and are left to the kit.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
                // Observers are asked in the order they were added, and the first one returning
                // true ends the search. If none does, false lets the kit handle the tap itself.
                for (ConversationClickObserver observer : conversationClickObservers) {
                    if (observer.onConversationPortraitClick(context, type, targetId)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type, String targetId) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation conversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation conversation) {
                // Same first-true-wins loop as for portrait clicks, here with the tapped view and
                // the list item.
                for (ConversationClickObserver observer : conversationClickObservers) {
                    if (observer.onConversationClick(context, view, conversation)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Connects to the IM server with the IM token of the login. */
    @Override
    public void onLoginSuccess(String currentUserId, StaffInfo myStaffInfo) {
        // Cleared before connecting, so a TOKEN_INCORRECT reported while this connect is still
        // running does not trigger reLogin; only onError reports that failure.
        connected = false;
        RongIM.connect(CacheTask.getInstance().getIMToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                // Set before dispatching, so observers that react to the connect already see the
                // task as connected.
                connected = true;
                taskDispatcher.dispatchConnectSuccess(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RceLog.e(TAG, "IM connect failed: " + errorCode);
                // The failure goes to the dispatcher with the kit's own error code; connected
                // stays false, so later status changes do not force a new login.
                taskDispatcher.dispatchConnectFail(errorCode);
            }
        });
    }

    @Override
    protected void onLogout() {
        // Cleared before the kit logs out, so status changes caused by the logout cannot trigger
        // reLogin.
        connected = false;
        // The screens watching the list close with the logout; the next login's screens add themselves again.
        conversationClickObservers.clear();
        RongIM.getInstance().logout();
    }

    // ---------------------------------------------------------------- received notices

    private void dispatch(MessageContent content) {
        // Only the first matching instanceof branch runs; group notices are the only kind that
        // first go back to the server.
        if (content instanceof GroupNotifyMessage) {
            final GroupNotifyMessage notice = (GroupNotifyMessage) content;
            switch (notice.getActionType()) {
                // Dismissal refreshes the group without posting GroupInfoUpdateEvent, then lets
                // GroupTask act on the notice. Because refreshGroup runs the Runnable on failure
                // too, onGroupDismissed is called even if the fetch fails.
                case ACTION_DISMISS:
                    refreshGroup(notice.getGroupId(), false, false, new Runnable() {
                        @Override
                        public void run() {
                            GroupTask.getInstance().onGroupDismissed(notice);
                        }
                    });
                    break;
                // All four mute actions share this branch. The group is refreshed quietly, then a
                // GroupMuteEvent carrying the notice is posted, also after a failed fetch.
                case ACTION_MUTE_OPEN:
                case ACTION_MUTE_CLOSE:
                case ACTION_MUTE_ADD:
                case ACTION_MUTE_REMOVE:
                    refreshGroup(notice.getGroupId(), false, false, new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new GroupTask.GroupMuteEvent(notice.getGroupId(), notice));
                        }
                    });
                    break;
                default:
                    // Every other group action refreshes and posts GroupInfoUpdateEvent.
                    // managerChanged is true only for ACTION_UPDATE_GROUP_MANAGER; for example, a
                    // rename posts the event with false.
                    refreshGroup(notice.getGroupId(), true,
                            notice.getActionType() == GroupNotifyMessage.GroupActionType.ACTION_UPDATE_GROUP_MANAGER, null);
                    break;
            }
        } else if (content instanceof GroupMemberChangedNotifyMessage) {
            // A member change always posts GroupInfoUpdateEvent with managerChanged false and has
            // no follow-up step.
            refreshGroup(((GroupMemberChangedNotifyMessage) content).getGroupId(), true, false, null);
        } else if (content instanceof PublicServiceInfoUpdateMessage) {
            PublicServiceInfoUpdateMessage update = (PublicServiceInfoUpdateMessage) content;
            // Only state changes of a public service are passed on, as PublicServiceDisabledEvent
            // with its enable flag; other info types are dropped.
            if (update.getInfoType() == PublicServiceInfoUpdateMessage.PublicServiceInfoType.PUBLIC_SERVICE_STATE) {
                EventBus.getDefault().post(new Event.PublicServiceDisabledEvent(update.getTargetId(), update.getEnable()));
            }
        } else if (content instanceof ConferenceCallNotifyMessage) {
            // Conference notices go straight to the conference client rather than to the event
            // bus.
            ConferenceCallClient.getInstance().onNotify((ConferenceCallNotifyMessage) content);
        } else if (content instanceof PresenceNotificationMessage || content instanceof FriendNotifyMessage
                || content instanceof PinNotifyMessage) {
            // The chat screen, FriendTask and the DING screens listen for these on the bus.
            EventBus.getDefault().post(content);
        }
    }

    /**
     * Fetches and keeps the group as the server has it now and lets the kit show it; tell: the
     * screens hear of it (GroupInfoUpdateEvent, saying whether the manager changed); then, also
     * after a failure, runs after.
     */
    private static void refreshGroup(final String groupId, final boolean tell, final boolean managerChanged,
                                     final Runnable after) {
        // Asks the server, not the cache, so the kit and listeners see the group as it is after
        // the change the notice reports.
        GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new Callback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo info) {
                // The kit's cache is updated before the event is posted, so screens reacting to
                // the event read the new name and portrait from the kit.
                RongIM.getInstance().refreshGroupInfoCache(group(info));
                if (tell) {
                    EventBus.getDefault().post(new Event.GroupInfoUpdateEvent(info, managerChanged));
                }
                // after runs last, once the cache and the listeners have been updated.
                if (after != null) {
                    after.run();
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                // On failure the kit's cache is left as it was and no GroupInfoUpdateEvent is
                // posted, but after still runs.
                RceLog.w("IMTask", "group " + groupId + " not refreshed: " + errorCode);
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    // ---------------------------------------------------------------- names and portraits

    /** The group as the kit shows it; without a portrait, the one made on the device, if any. */
    private static Group group(GroupInfo info) {
        // A non-empty portrait URL is parsed as is; for a group with an empty URL, the URI comes
        // from PortraitUtils for that group id, which may be null.
        Uri portrait = !TextUtils.isEmpty(info.getPortraitUrl()) ? Uri.parse(info.getPortraitUrl())
                : PortraitUtils.getGroupPortraitUri(info.getId());
        return new Group(info.getId(), info.getName(), portrait);
    }

    /** What the database knows of the user now; else null, and the kit is told once it is fetched. */
    private static UserInfo userInfo(final String userId) {
        // Looks first for a staff member, then for a robot, in the database; the network is used
        // only when both are missing.
        StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(userId);
        if (staffInfo != null) {
            return userInfo(staffInfo);
        }
        UserBasicInfo robot = UserTask.getInstance().getRobotUserInfoFromDb(userId);
        if (robot != null) {
            return userInfo(robot);
        }
        // The network is asked for a staff member first, and only if that fails for a robot.
        // Whichever succeeds is pushed into the kit's cache on the UI thread; if both fail, the
        // kit keeps showing nothing for this id.
        UserTask.getInstance().getStaffInfo(userId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                IMKitApi.refreshUserInfoCache(userInfo(result));
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                UserTask.getInstance().getRobotUserInfo(userId, new SimpleResultCallback<UserBasicInfo>() {
                    @Override
                    public void onSuccessOnUiThread(UserBasicInfo result) {
                        IMKitApi.refreshUserInfoCache(userInfo(result));
                    }
                });
            }
        });
        // Null tells the kit nothing is known yet; the refresh above supplies the user later.
        return null;
    }

    /** The alias before the name; without a portrait, the generated one. */
    private static UserInfo userInfo(StaffInfo staffInfo) {
        // For example, a staff member with alias "Sam" and name "Samuel" is shown as "Sam"; with
        // an empty alias, as "Samuel".
        String name = TextUtils.isEmpty(staffInfo.getAlias()) ? staffInfo.getName() : staffInfo.getAlias();
        // An empty portrait URL is replaced by the generated avatar for this staff member, which
        // may be null.
        String portrait = !TextUtils.isEmpty(staffInfo.getPortraitUrl()) ? staffInfo.getPortraitUrl()
                : DefaultPortraitGenerate.generateDefaultAvatar(staffInfo);
        // A null portrait gives a null Uri rather than passing null to Uri.parse.
        return new UserInfo(staffInfo.getUserId(), name, portrait == null ? null : Uri.parse(portrait));
    }

    private static UserInfo userInfo(UserBasicInfo robot) {
        // Robots have no alias; without a portrait URL, the avatar is generated from the robot's
        // name and id.
        String portrait = !TextUtils.isEmpty(robot.getPortraitUrl()) ? robot.getPortraitUrl()
                : DefaultPortraitGenerate.generateDefaultAvatar(robot.getName(), robot.getId());
        return new UserInfo(robot.getId(), robot.getName(), portrait == null ? null : Uri.parse(portrait));
    }

    /** The IM kit: screens, sending, conversations on the device and the names the screens show. */
    public static class IMKitApi {

        /** The user signed in to the IM server, else the logged-in user. */
        public static String getCurrentUserId() {
            // Before a connect succeeds the kit may have no user id, so the id cached at login is
            // used instead.
            String userId = RongIM.getInstance().getCurrentUserId();
            return userId != null ? userId : CacheTask.getInstance().getUserId();
        }

        public static RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
            return RongIM.getInstance().getCurrentConnectionStatus();
        }

        public static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
            RongIM.getInstance().startConversation(context, type, targetId, title);
        }

        /** Opens the conversation at the message sent at that time. */
        public static void startConversation(Context context, Conversation.ConversationType type, String targetId, String title,
                                             long fixedMsgSentTime) {
            RongIM.getInstance().startConversation(context, type, targetId, title, fixedMsgSentTime);
        }

        public static void startPrivateChat(Context context, String targetUserId, String title) {
            RongIM.getInstance().startPrivateChat(context, targetUserId, title);
        }

        public static void startGroupChat(Context context, String targetGroupId, String title) {
            RongIM.getInstance().startGroupChat(context, targetGroupId, title);
        }

        /** Sends the message; a media message's file is uploaded first. */
        public static void sendMessage(Message message, String pushContent, String pushData,
                                       IRongCallback.ISendMediaMessageCallback callback) {
            // Media content goes through sendMediaMessage so its file is uploaded before sending;
            // any other content is sent as it is. Both paths report to the same media callback.
            if (message.getContent() instanceof MediaMessageContent) {
                RongIM.getInstance().sendMediaMessage(message, pushContent, pushData, callback);
            } else {
                RongIM.getInstance().sendMessage(message, pushContent, pushData, callback);
            }
        }

        public static void sendImageMessage(Message message, String pushContent, String pushData,
                                            RongIMClient.SendImageMessageCallback callback) {
            // Pushes the content and pushes data through to the kit unchanged; the callback
            // reports the kit's image-sending progress and result.
            RongIM.getInstance().sendImageMessage(message, pushContent, pushData, callback);
        }

        public static void sendLocationMessage(Message message, String pushContent, String pushData,
                                               IRongCallback.ISendMessageCallback callback) {
            RongIM.getInstance().sendLocationMessage(message, pushContent, pushData, callback);
        }

        public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider<UIConversation> provider) {
            // Static registration on the kit class, so the template applies to the whole
            // conversation list.
            RongIM.registerConversationTemplate(provider);
        }

        public static void setMessageInterceptor(RongIM.MessageInterceptor interceptor) {
            RongIM.setMessageInterceptor(interceptor);
        }

        public static void clearMessages(Conversation.ConversationType type, String targetId,
                                         RongIMClient.ResultCallback<Boolean> callback) {
            // Removes the messages of that conversation from the device; the result arrives
            // through the callback.
            RongIM.getInstance().clearMessages(type, targetId, callback);
        }

        public static void removeConversation(Conversation.ConversationType type, String targetId,
                                              RongIMClient.ResultCallback<Boolean> callback) {
            RongIM.getInstance().removeConversation(type, targetId, callback);
        }

        public static void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                                RongIMClient.ResultCallback<Boolean> callback) {
            // isTop true pins the conversation and false unpins it; the result comes through the
            // callback.
            RongIM.getInstance().setConversationToTop(type, targetId, isTop, callback);
        }

        public static void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                             Conversation.ConversationNotificationStatus status,
                                                             RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
            RongIM.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
        }

        public static void refreshUserInfoCache(UserInfo userInfo) {
            // Replaces what the kit has cached for that user, so screens show the new name and
            // portrait without asking the provider again.
            RongIM.getInstance().refreshUserInfoCache(userInfo);
        }

        public static void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
            RongIM.getInstance().refreshGroupUserInfoCache(groupUserInfo);
        }
    }

    /** The IM client: the messages and conversations kept on the device. */
    public static class IMLibApi {

        public static String getCurrentUserId() {
            // Both facades return the same id, with the same fallback to the cached login user.
            return IMKitApi.getCurrentUserId();
        }

        public static void setTypingStatusListener(RongIMClient.TypingStatusListener listener) {
            // Static on the client, so only one typing listener is active at a time.
            RongIMClient.setTypingStatusListener(listener);
        }

        /** The newest count messages older than oldestMessageId (-1: from the latest), newest first. */
        public static void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                              RongIMClient.ResultCallback<List<Message>> callback) {
            // Reads from the IM client directly rather than the kit, so the result is the messages
            // stored on the device.
            RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
        }

        /** As above, only messages of that object name (e.g. "RC:FileMsg"). */
        public static void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName,
                                              int oldestMessageId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
            RongIMClient.getInstance().getHistoryMessages(type, targetId, objectName, oldestMessageId, count, callback);
        }

        public static void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
            // Deletes by local message id; the callback reports whether the deletion succeeded.
            RongIMClient.getInstance().deleteMessages(messageIds, callback);
        }

        /** Messages of the conversation containing the keyword; count 0: all, beginTime 0: until now. */
        public static void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count,
                                          long beginTime, RongIMClient.ResultCallback<List<Message>> callback) {
            RongIMClient.getInstance().searchMessages(type, targetId, keyword, count, beginTime, callback);
        }

        public static void searchConversations(String keyword, Conversation.ConversationType[] conversationTypes,
                                               String[] objectNames, RongIMClient.ResultCallback<List<SearchConversationResult>> callback) {
            // Searches across conversations of the given types, matching only messages whose
            // object names are listed.
            RongIMClient.getInstance().searchConversations(keyword, conversationTypes, objectNames, callback);
        }
    }
}

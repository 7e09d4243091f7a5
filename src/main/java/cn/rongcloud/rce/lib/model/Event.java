package cn.rongcloud.rce.lib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.rong.imkit.model.UIMessage;

/**
 * The events the data layer and the app post on the event bus.
 */
public class Event {

    /** The user's alias for a staff member changed. */
    public static class AliasChangedEvent {
        private final String userId;
        private final String alias;

        public AliasChangedEvent(String userId, String alias) {
            this.userId = userId;
            this.alias = alias;
        }

        public String getUserId() {
            return userId;
        }

        public String getAlias() {
            return alias;
        }
    }

    /** A staff member's info changed. */
    public static class StaffInfoUpdateEvent {
        private final StaffInfo staffInfo;

        public StaffInfoUpdateEvent(StaffInfo staffInfo) {
            this.staffInfo = staffInfo;
        }

        public StaffInfo getStaffInfo() {
            return staffInfo;
        }
    }

    /** The user's main company changed. */
    public static class StaffCompanyUpdateEvent {
    }

    /** Open screens of a conversation should close back to the conversation list. */
    public static class BackToConversationListEvent {
    }

    /** The "more" item of a message's own long-click menu was chosen: the chat picks that message. */
    public static class OnCustomLongClickEvent {
        private final UIMessage uiMessage;

        public OnCustomLongClickEvent(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }
    }

    public static class ClearMomentUpdateEvent {
    }

    /** New moments arrived; the moment list is the moment service's JSON. */
    public static class MomentUpdateEvent {
        private final String momentList;

        public MomentUpdateEvent(String momentList) {
            this.momentList = momentList;
        }

        /** The creator of the newest moment in the list, or null. */
        public String getCreatorId() {
            try {
                JsonElement element = new JsonParser().parse(momentList);
                if (element.isJsonArray() && element.getAsJsonArray().size() > 0) {
                    element = element.getAsJsonArray().get(0);
                }
                if (element.isJsonObject()) {
                    JsonObject moment = element.getAsJsonObject();
                    for (String key : new String[]{"creatorId", "creator_id", "userId", "user_id"}) {
                        if (moment.has(key) && !moment.get(key).isJsonNull()) {
                            return moment.get(key).getAsString();
                        }
                    }
                }
            } catch (JsonParseException | IllegalStateException | NullPointerException e) {
                return null;
            }
            return null;
        }
    }

    /** The number of unread moment messages changed. */
    public static class UnReadMsgCountChangedEvent {
        private final String creatorId;
        private final int count;

        public UnReadMsgCountChangedEvent(String creatorId, int count) {
            this.creatorId = creatorId;
            this.count = count;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public int getCount() {
            return count;
        }
    }

    /** A Huawei push registration failed with this result code. */
    public static class ResolveHWPushEvent {
        private long errorCode;

        public long getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(long errorCode) {
            this.errorCode = errorCode;
        }
    }

    public static class ReloadWebPageEvent {
    }

    /** A public service was switched on or off. */
    public static class PublicServiceDisabledEvent {
        private final String targetId;
        private final boolean enable;

        public PublicServiceDisabledEvent(String targetId, boolean enable) {
            this.targetId = targetId;
            this.enable = enable;
        }

        public String getTargetId() {
            return targetId;
        }

        public boolean getEnable() {
            return enable;
        }
    }

    /** A group's info changed (its manager, when groupManagerChanged). */
    public static class GroupInfoUpdateEvent {
        private final GroupInfo groupInfo;
        private final boolean groupManagerChanged;

        public GroupInfoUpdateEvent(GroupInfo groupInfo) {
            this(groupInfo, false);
        }

        public GroupInfoUpdateEvent(GroupInfo groupInfo, boolean groupManagerChanged) {
            this.groupInfo = groupInfo;
            this.groupManagerChanged = groupManagerChanged;
        }

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public boolean isGroupManagerChanged() {
            return groupManagerChanged;
        }
    }

    /** A member's nickname in a group changed. */
    public static class GroupMemberInfoUpdateEvent {
        private final String groupId;
        private final String userId;
        private final String nickname;

        public GroupMemberInfoUpdateEvent(String groupId, String userId, String nickname) {
            this.groupId = groupId;
            this.userId = userId;
            this.nickname = nickname;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    /** A group's members changed, as told by the message with this id. */
    public static class GroupMemberChangeEvent {
        private final String groupId;
        private final int messageId;

        public GroupMemberChangeEvent(String groupId, int messageId) {
            this.groupId = groupId;
            this.messageId = messageId;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    /** The user and another became friends. */
    public static class FriendInfoEvent {
        private final FriendInfo friendInfo;

        public FriendInfoEvent(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }
    }

    /** A friend request arrived; the count is of those the user has not yet seen. */
    public static class FriendRequestEvent {
        private final int requestUnreadCount;

        public FriendRequestEvent(int requestUnreadCount) {
            this.requestUnreadCount = requestUnreadCount;
        }

        public int getRequestUnreadCount() {
            return requestUnreadCount;
        }
    }

    /** The friend requests changed (one was answered or made). */
    public static class FriendRequestUpdateEvent {
    }

    /** A received message was recalled by its sender. */
    public static class RemoteMessageRecallEvent {
    }
}

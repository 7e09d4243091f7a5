/* Stand-in for the IM SDK's UI kit (not served by any registry): events the kit posts on its event bus
 * (RongContext.getEventBus()) so that open screens follow what happens to messages and conversations. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

public class Event {
    /** A message arrived; left: how many more of the same batch follow. */
    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    /** A message this user sends was stored, went out or failed (see its sent status). */
    public static class MessageSentEvent {
        private final Message message;

        public MessageSentEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class MessageDeleteEvent {
        private final int[] messageIds;

        public MessageDeleteEvent(int... messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }
    }

    /** A message was recalled: its content is now the recall notice. */
    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage notice;

        public MessageRecallEvent(int messageId, RecallNotificationMessage notice) {
            this.messageId = messageId;
            this.notice = notice;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return notice;
        }
    }

    /** More members of a group have read one of the user's messages (the message carries who and when). */
    public static class ReadReceiptResponseEvent {
        private final Message message;

        public ReadReceiptResponseEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /** Another user recalled a message this device shows. */
    public static class RemoteMessageRecallEvent extends MessageRecallEvent {
        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage notice) {
            super(messageId, notice);
        }
    }

    /** A conversation changed on the device (cleared, removed, read, top or notification status). */
    public static class ConversationChangedEvent {
        private final Conversation.ConversationType type;
        private final String targetId;
        private final boolean cleared;

        public ConversationChangedEvent(Conversation.ConversationType type, String targetId, boolean cleared) {
            this.type = type;
            this.targetId = targetId;
            this.cleared = cleared;
        }

        public Conversation.ConversationType getConversationType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }

        /** Whether its messages were cleared. */
        public boolean isCleared() {
            return cleared;
        }
    }
}

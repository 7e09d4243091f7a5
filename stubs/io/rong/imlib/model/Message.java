/* Stand-in for the IM SDK (not served by any registry): one message of a conversation, as stored on the device
 * (message id, uid given by the server, direction, sent/received status and times, local extra). */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

public class Message implements Parcelable {

    /**
     * This stub gives the directions no numeric value, unlike the SDK's MessageDirection, which
     * returns one through getValue().
     */
    public enum MessageDirection {
        SEND, RECEIVE
    }

    /**
     * This stub has no numeric codes and lacks RECEIVED and DESTROYED; the SDK's SentStatus has
     * both, and a value for each status.
     */
    public enum SentStatus {
        SENDING, FAILED, SENT, READ, CANCELED
    }

    public static class ReceivedStatus {
        private int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * Only the read bit (1) can be read or set in this stub; the SDK's ReceivedStatus also
         * handles other bits, such as listened and downloaded.
         */
        public boolean isRead() {
            return (flag & 1) != 0;
        }

        public void setRead() {
            flag |= 1;
        }
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection;
    private String senderUserId;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private SentStatus sentStatus;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;
    private String uId;
    private ReadReceiptInfo readReceiptInfo;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = conversationType;
        message.setContent(content);
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public ReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    /** Also sets the object name from the content type's @MessageTag. */
    public void setContent(MessageContent content) {
        this.content = content;
        MessageTag tag = content != null ? content.getClass().getAnnotation(MessageTag.class) : null;
        if (tag != null) {
            objectName = tag.value();
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public ReadReceiptInfo getReadReceiptInfo() {
        return readReceiptInfo;
    }

    public void setReadReceiptInfo(ReadReceiptInfo readReceiptInfo) {
        this.readReceiptInfo = readReceiptInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType != null ? conversationType.getValue() : -1);
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeString(messageDirection != null ? messageDirection.name() : null);
        dest.writeString(senderUserId);
        dest.writeInt(receivedStatus != null ? receivedStatus.getFlag() : 0);
        dest.writeString(sentStatus != null ? sentStatus.name() : null);
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeString(objectName);
        dest.writeParcelable(content, flags);
        dest.writeString(extra);
        dest.writeString(uId);
        dest.writeSerializable(readReceiptInfo != null ? readReceiptInfo.getRespondUserIdList() : null);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message m = new Message();
            int type = in.readInt();
            m.conversationType = type >= 0 ? Conversation.ConversationType.setValue(type) : null;
            m.targetId = in.readString();
            m.messageId = in.readInt();
            String direction = in.readString();
            m.messageDirection = direction != null ? MessageDirection.valueOf(direction) : null;
            m.senderUserId = in.readString();
            m.receivedStatus = new ReceivedStatus(in.readInt());
            String sent = in.readString();
            m.sentStatus = sent != null ? SentStatus.valueOf(sent) : null;
            m.receivedTime = in.readLong();
            m.sentTime = in.readLong();
            m.objectName = in.readString();
            m.content = in.readParcelable(Message.class.getClassLoader());
            m.extra = in.readString();
            m.uId = in.readString();
            java.util.HashMap<String, Long> readBy = (java.util.HashMap<String, Long>) in.readSerializable();
            if (readBy != null) {
                m.readReceiptInfo = new ReadReceiptInfo();
                m.readReceiptInfo.getRespondUserIdList().putAll(readBy);
            }
            return m;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}

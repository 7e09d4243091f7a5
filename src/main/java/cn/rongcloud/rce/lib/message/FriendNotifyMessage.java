/*
 * Built from bytes or from a Parcel, the message takes its JSON from BaseJsonMessage and read()
 * fills the action, operator, request id and words. With flag 0 the IM tag neither counts the
 * message as unread nor stores it.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * The server's word to a user that another (the operator) asked to be friends (with the request
 * and its words), took up the user's request, or ended the friendship.
 */
@MessageTag(value = "RCE:FriendNtfy", flag = 0)
public class FriendNotifyMessage extends BaseJsonMessage {

    public enum FriendActionType {
        ACTION_UNSUPPORT(0),
        ACTION_REQUEST(1),
        ACTION_ACCEPT(2),
        ACTION_DELETE(3);

        private final int value;

        FriendActionType(int value) {
            this.value = value;
        }

        /**
         * Unknown numbers map to ACTION_UNSUPPORT. For example, 7 gives ACTION_UNSUPPORT, and a
         * missing "action" gives 0, which is ACTION_UNSUPPORT as well.
         */
        public static FriendActionType getActionType(int value) {
            for (FriendActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private FriendActionType actionType;
    private String operatorId;
    private String requestId;
    private String content;

    public FriendNotifyMessage(byte[] data) {
        super(data);
        read();
    }

    protected FriendNotifyMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    private void read() {
        JSONObject jsonObj = json();
        // optInt yields 0 when "action" is absent or not a number.
        actionType = FriendActionType.getActionType(jsonObj.optInt("action"));
        operatorId = jsonObj.optString("operatorId");
        // optString gives "" for an absent key, so these getters never return null.
        requestId = jsonObj.optString("requestId");
        content = jsonObj.optString("content");
    }

    public FriendActionType getActionType() {
        return actionType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getContent() {
        return content;
    }

    /**
     * createFromParcel goes through the parcel constructor, which re-reads every field from the
     * stored JSON string.
     */
    public static final Parcelable.Creator<FriendNotifyMessage> CREATOR = new Parcelable.Creator<FriendNotifyMessage>() {
        public FriendNotifyMessage createFromParcel(Parcel source) {
            return new FriendNotifyMessage(source);
        }

        public FriendNotifyMessage[] newArray(int size) {
            return new FriendNotifyMessage[size];
        }
    };
}

/*
 * Decodes a DING notice into an action kind, the operator, the DING's id and a text; flag 0 sets
 * neither the persisted nor the counted bit. Both constructors hand the input to BaseJsonMessage
 * and then call read, which takes the fields from the object json() gives. CREATOR rebuilds the
 * message from a parcel along the same path.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * The server's word about a DING message: to its receivers that the operator sent it (content
 * being its words), to its sender that a receiver confirmed it, and to both that someone commented
 * on it (content being the comment).
 */
@MessageTag(value = "RCE:PinNtfy", flag = 0)
public class PinNotifyMessage extends BaseJsonMessage {

    /**
     * Lookup goes by the number in "action", not by ordinal, so each constant's number must stay
     * as it is.
     */
    public enum PinActionType {
        ACTION_UNSUPPORT(0),
        ACTION_NEW(1),
        ACTION_CONFIRM(2),
        ACTION_COMMENT(3);

        private final int value;

        PinActionType(int value) {
            this.value = value;
        }

        /**
         * An unknown number, or the 0 that optInt gives for a missing "action", maps to
         * ACTION_UNSUPPORT.
         */
        public static PinActionType getActionType(int value) {
            for (PinActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private PinActionType actionType;
    private String operatorId;
    private String pinId;
    private String content;

    public PinNotifyMessage(byte[] data) {
        super(data);
        read();
    }

    protected PinNotifyMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    /**
     * Called only after super has returned. An absent string key comes back from optString as an
     * empty string, not null.
     */
    private void read() {
        JSONObject jsonObj = json();
        actionType = PinActionType.getActionType(jsonObj.optInt("action"));
        operatorId = jsonObj.optString("operatorId");
        pinId = jsonObj.optString("pinId");
        content = jsonObj.optString("content");
    }

    public PinActionType getActionType() {
        return actionType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getPinId() {
        return pinId;
    }

    public String getContent() {
        return content;
    }

    public static final Parcelable.Creator<PinNotifyMessage> CREATOR = new Parcelable.Creator<PinNotifyMessage>() {
        public PinNotifyMessage createFromParcel(Parcel source) {
            return new PinNotifyMessage(source);
        }

        public PinNotifyMessage[] newArray(int size) {
            return new PinNotifyMessage[size];
        }
    };
}

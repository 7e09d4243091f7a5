package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The server's word about a DING message: to its receivers that the operator sent it (content
 * being its words), to its sender that a receiver confirmed it, and to both that someone commented
 * on it (content being the comment). The JSON the message came with is kept whole for encode().
 */
@MessageTag(value = "RCE:PinNtfy", flag = 0)
public class PinNotifyMessage extends MessageContent {

    public enum PinActionType {
        ACTION_UNSUPPORT(0),
        ACTION_NEW(1),
        ACTION_CONFIRM(2),
        ACTION_COMMENT(3);

        private final int value;

        PinActionType(int value) {
            this.value = value;
        }

        public static PinActionType getActionType(int value) {
            for (PinActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private String json;
    private PinActionType actionType;
    private String operatorId;
    private String pinId;
    private String content;

    public PinNotifyMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected PinNotifyMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        actionType = PinActionType.ACTION_UNSUPPORT;
        try {
            JSONObject jsonObj = new JSONObject(json);
            actionType = PinActionType.getActionType(jsonObj.optInt("action"));
            operatorId = jsonObj.optString("operatorId");
            pinId = jsonObj.optString("pinId");
            content = jsonObj.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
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

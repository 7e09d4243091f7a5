package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The server's word to a user that another (the operator) asked to be friends (with the request
 * and its words), took up the user's request, or ended the friendship. The JSON the message came
 * with is kept whole for encode().
 */
@MessageTag(value = "RCE:FriendNtfy", flag = 0)
public class FriendNotifyMessage extends MessageContent {

    public enum FriendActionType {
        ACTION_UNSUPPORT(0),
        ACTION_REQUEST(1),
        ACTION_ACCEPT(2),
        ACTION_DELETE(3);

        private final int value;

        FriendActionType(int value) {
            this.value = value;
        }

        public static FriendActionType getActionType(int value) {
            for (FriendActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private String json;
    private FriendActionType actionType;
    private String operatorId;
    private String requestId;
    private String content;

    public FriendNotifyMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected FriendNotifyMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        actionType = FriendActionType.ACTION_UNSUPPORT;
        try {
            JSONObject jsonObj = new JSONObject(json);
            actionType = FriendActionType.getActionType(jsonObj.optInt("action"));
            operatorId = jsonObj.optString("operatorId");
            requestId = jsonObj.optString("requestId");
            content = jsonObj.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    public static final Parcelable.Creator<FriendNotifyMessage> CREATOR = new Parcelable.Creator<FriendNotifyMessage>() {
        public FriendNotifyMessage createFromParcel(Parcel source) {
            return new FriendNotifyMessage(source);
        }

        public FriendNotifyMessage[] newArray(int size) {
            return new FriendNotifyMessage[size];
        }
    };
}

/*
 * On top of the base class's common group fields, read() adds the action and, when present, the
 * latest request, which Gson maps onto LastReceiverInfo. The bytes constructor parses the bytes
 * again. The parcel constructor parses the JSON the base class kept, through encode(). The IM tag
 * stores the message but does not count it as unread.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rce.lib.model.LastReceiverInfo;

import io.rong.imlib.MessageTag;

/**
 * Tells a group's manager that someone waits for approval to join the group (with the latest such
 * request), or, as CLEAR_UNREAD, that the requests were dealt with on another device.
 */
@MessageTag(value = "RCE:GrpJoinVerifyNtfy", flag = MessageTag.ISPERSISTED)
public class GroupJoinVerifyNotifyMessage extends BaseGroupNotifyMessage {

    public enum GroupReceiverActionType {
        UNSUPPORT(0),
        NEW_REQUEST(1),
        CLEAR_UNREAD(2);

        private final int value;

        GroupReceiverActionType(int value) {
            this.value = value;
        }

        /**
         * Numbers without a constant map to UNSUPPORT. For example, 3 gives UNSUPPORT, and so does
         * a missing "action", since optInt then yields 0.
         */
        public static GroupReceiverActionType getActionType(int value) {
            for (GroupReceiverActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNSUPPORT;
        }
    }

    private GroupReceiverActionType actionType;
    private LastReceiverInfo lastReceiverInfo;

    public GroupJoinVerifyNotifyMessage(byte[] data) {
        super(data);
        // The base constructor has already kept the text, and this parses the same bytes again for
        // this class's keys.
        read(new String(data));
    }

    protected GroupJoinVerifyNotifyMessage(Parcel parcel) {
        super(parcel);
        // The Parcel's string was consumed by the base constructor, so the JSON is read back
        // through encode().
        read(new String(encode()));
    }

    private void read(String jsonStr) {
        // Set before parsing, so JSON that fails to parse leaves UNSUPPORT rather than null.
        actionType = GroupReceiverActionType.UNSUPPORT;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            actionType = GroupReceiverActionType.getActionType(jsonObj.optInt("action"));
            // optJSONObject returns null when the key is absent or not an object, and
            // lastReceiverInfo then stays null.
            JSONObject info = jsonObj.optJSONObject("lastReceiverInfo");
            lastReceiverInfo = info == null ? null : new Gson().fromJson(info.toString(), LastReceiverInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public GroupReceiverActionType getActionType() {
        return actionType;
    }

    /** The latest request, or null when the message has none. */
    public LastReceiverInfo getLastReceiverInfo() {
        return lastReceiverInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupJoinVerifyNotifyMessage> CREATOR = new Parcelable.Creator<GroupJoinVerifyNotifyMessage>() {
        public GroupJoinVerifyNotifyMessage createFromParcel(Parcel source) {
            return new GroupJoinVerifyNotifyMessage(source);
        }

        public GroupJoinVerifyNotifyMessage[] newArray(int size) {
            return new GroupJoinVerifyNotifyMessage[size];
        }
    };
}

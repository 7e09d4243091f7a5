/*
 * Decodes a presence notice from the JSON that BaseJsonMessage holds into the user it concerns, a
 * title, a value and an update time. Both constructors run the base constructor and then read, and
 * CREATOR rebuilds the message from a parcel the same way.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * A user's presence on one platform (title, e.g. "Login_Status_Mobile") changed to value, at
 * updateDt; sent to the users who subscribed to it.
 */
@MessageTag(value = "RCE:PresenceNtfy", flag = 0)
public class PresenceNotificationMessage extends BaseJsonMessage {
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    public PresenceNotificationMessage(byte[] data) {
        super(data);
        read();
    }

    protected PresenceNotificationMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    /**
     * Runs after the base constructor. Any absent key gives an empty string, or 0 for updateDt, so
     * the string getters never see null here.
     */
    private void read() {
        JSONObject jsonObj = json();
        targetId = jsonObj.optString("targetId");
        title = jsonObj.optString("title");
        value = jsonObj.optString("value");
        // Read as a long; a result of 0 cannot tell an absent key from a sent zero.
        updateDt = jsonObj.optLong("updateDt");
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public long getUpdateDt() {
        return updateDt;
    }

    public static final Parcelable.Creator<PresenceNotificationMessage> CREATOR = new Parcelable.Creator<PresenceNotificationMessage>() {
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source);
        }

        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}

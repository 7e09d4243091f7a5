package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A user's presence on one platform (title, e.g. "Login_Status_Mobile") changed to value, at
 * updateDt; sent to the users who subscribed to it. The JSON the message came with is kept whole
 * for encode().
 */
@MessageTag(value = "RCE:PresenceNtfy", flag = 0)
public class PresenceNotificationMessage extends MessageContent {
    private String json;
    private String targetId;
    private String title;
    private String value;
    private long updateDt;

    public PresenceNotificationMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected PresenceNotificationMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        try {
            JSONObject jsonObj = new JSONObject(json);
            targetId = jsonObj.optString("targetId");
            title = jsonObj.optString("title");
            value = jsonObj.optString("value");
            updateDt = jsonObj.optLong("updateDt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    public static final Parcelable.Creator<PresenceNotificationMessage> CREATOR = new Parcelable.Creator<PresenceNotificationMessage>() {
        public PresenceNotificationMessage createFromParcel(Parcel source) {
            return new PresenceNotificationMessage(source);
        }

        public PresenceNotificationMessage[] newArray(int size) {
            return new PresenceNotificationMessage[size];
        }
    };
}

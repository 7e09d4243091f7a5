package cn.rongcloud.rce.lib.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * What the server tells the staff members of a conference call through the IM server:
 * {"action": "start" | "end", "conference": {id, initiator, participants, externals}}. Not kept
 * in the conversation.
 */
@MessageTag(value = "RCE:ConfNtfy", flag = 0)
public class ConferenceCallNotifyMessage extends MessageContent {
    private final String json;
    private String action;
    private JsonObject conference;

    public ConferenceCallNotifyMessage(byte[] data) {
        this(new String(data, StandardCharsets.UTF_8));
    }

    private ConferenceCallNotifyMessage(String json) {
        this.json = json;
        try {
            JsonObject o = new JsonParser().parse(json).getAsJsonObject();
            action = o.has("action") ? o.get("action").getAsString() : null;
            conference = o.getAsJsonObject("conference");
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            conference = null;
        }
    }

    boolean isEnded() {
        return "end".equals(action);
    }

    /** The conference as the server describes it, or null when the notice is malformed. */
    JsonObject getConference() {
        return conference;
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

    public static final Parcelable.Creator<ConferenceCallNotifyMessage> CREATOR = new Parcelable.Creator<ConferenceCallNotifyMessage>() {
        public ConferenceCallNotifyMessage createFromParcel(Parcel source) {
            return new ConferenceCallNotifyMessage(source.readString());
        }

        public ConferenceCallNotifyMessage[] newArray(int size) {
            return new ConferenceCallNotifyMessage[size];
        }
    };
}

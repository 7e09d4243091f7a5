package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Another client of the same user did something (action, e.g. "login" or "logout") on a platform
 * (e.g. "PC"); sent to the user's other clients. The JSON the message came with is kept whole for
 * encode().
 */
@MessageTag(value = "RCE:MultiClient", flag = 0)
public class RCEMultiClientMessage extends MessageContent {
    private String json;
    private String platform;
    private String action;

    public RCEMultiClientMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected RCEMultiClientMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        try {
            JSONObject jsonObj = new JSONObject(json);
            platform = jsonObj.optString("platform");
            action = jsonObj.optString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPlatform() {
        return platform;
    }

    public String getAction() {
        return action;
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

    public static final Parcelable.Creator<RCEMultiClientMessage> CREATOR = new Parcelable.Creator<RCEMultiClientMessage>() {
        public RCEMultiClientMessage createFromParcel(Parcel source) {
            return new RCEMultiClientMessage(source);
        }

        public RCEMultiClientMessage[] newArray(int size) {
            return new RCEMultiClientMessage[size];
        }
    };
}

package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A plain text message for trying out message handling. The JSON the message came with is kept
 * whole for encode().
 */
@MessageTag(value = "RCE:TestMsg", flag = 3)
public class TestMessage extends MessageContent {
    private String json;
    private String content;

    public TestMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected TestMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        try {
            JSONObject jsonObj = new JSONObject(json);
            content = jsonObj.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    public static final Parcelable.Creator<TestMessage> CREATOR = new Parcelable.Creator<TestMessage>() {
        public TestMessage createFromParcel(Parcel source) {
            return new TestMessage(source);
        }

        public TestMessage[] newArray(int size) {
            return new TestMessage[size];
        }
    };
}

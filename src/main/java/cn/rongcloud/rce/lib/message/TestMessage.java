/*
 * Decodes a counted and persisted message with a single text field from the base class's JSON.
 * Each constructor runs its base constructor before read, and CREATOR rebuilds the message from a
 * parcel.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * A plain text message for trying out message handling.
 */
@MessageTag(value = "RCE:TestMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TestMessage extends BaseJsonMessage {
    private String content;

    public TestMessage(byte[] data) {
        super(data);
        read();
    }

    protected TestMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    /**
     * A missing "content" key gives an empty string, not null.
     */
    private void read() {
        JSONObject jsonObj = json();
        content = jsonObj.optString("content");
    }

    public String getContent() {
        return content;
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

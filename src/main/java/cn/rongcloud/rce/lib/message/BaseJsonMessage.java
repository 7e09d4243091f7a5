package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * The common part of the app's messages that the server sends as plain JSON. The JSON the message
 * came with is kept whole, so encode() and the Parcel give back every field; subclasses read their
 * fields from json() in their constructors.
 */
abstract class BaseJsonMessage extends MessageContent {
    private final String json;

    BaseJsonMessage(byte[] data) {
        json = new String(data, StandardCharsets.UTF_8);
    }

    BaseJsonMessage(Parcel parcel) {
        String jsonStr = parcel.readString();
        json = jsonStr == null ? "{}" : jsonStr;
    }

    /** The message's JSON; an empty object when it is not JSON. */
    JSONObject json() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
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
}

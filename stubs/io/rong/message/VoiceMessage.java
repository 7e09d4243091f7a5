/* Stand-in for the IM SDK (not served by any registry): a voice clip, JSON {uri (the uploaded clip's address),
 * localPath, duration (seconds), user}. */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MediaMessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VoiceMessage extends MediaMessageContent {
    private int duration;

    private VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        setMediaUrl(uri(Json.opt(json, "uri")));
        setLocalPath(uri(Json.opt(json, "localPath")));
        duration = json.optInt("duration");
        readCommon(json);
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.setLocalPath(uri);
        message.duration = duration;
        return message;
    }

    /** The clip on this device if there is one, else its address on the server. */
    public Uri getUri() {
        return getLocalPath() != null ? getLocalPath() : getMediaUrl();
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uri", text(getMediaUrl()));
            json.putOpt("localPath", text(getLocalPath()));
            json.put("duration", duration);
            putCommon(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Json.bytes(json);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel in) {
            return new VoiceMessage(in.createByteArray());
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}

/* Stand-in for the short-video library (not served by any registry): a short video, JSON {sightUrl (the uploaded
 * video's address), localPath, content (the thumbnail, Base64 JPEG), duration (s), size (bytes), name, user}. */
package io.rong.sight.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MediaMessageContent;

@MessageTag(value = "SI:SightMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class SightMessage extends MediaMessageContent {
    private String thumbnail;
    private int duration;
    private long size;
    private String name;

    public SightMessage(byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        setMediaUrl(uri(json.optString("sightUrl", null)));
        setLocalPath(uri(json.optString("localPath", null)));
        thumbnail = json.optString("content", null);
        duration = json.optInt("duration");
        size = json.optLong("size");
        name = json.optString("name", null);
        readCommon(json);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("sightUrl", text(getMediaUrl()));
            json.putOpt("localPath", text(getLocalPath()));
            json.putOpt("content", thumbnail);
            json.put("duration", duration);
            json.put("size", size);
            json.putOpt("name", name);
            putCommon(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel in) {
            return new SightMessage(in.createByteArray());
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}

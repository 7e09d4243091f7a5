/* Stand-in for the IM SDK (not served by any registry): a picture, JSON {imageUri (the uploaded picture's
 * address), thumbUri, localPath, user}. */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MediaMessageContent;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        setMediaUrl(uri(Json.opt(json, "imageUri")));
        thumUri = uri(Json.opt(json, "thumbUri"));
        setLocalPath(uri(Json.opt(json, "localPath")));
        readCommon(json);
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        return message;
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public void setRemoteUri(Uri uri) {
        setMediaUrl(uri);
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public void setLocalUri(Uri uri) {
        setLocalPath(uri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("imageUri", text(getMediaUrl()));
            // This stub sends the thumbnail as a uri under thumbUri; the SDK's ImageMessage sends
            // the thumbnail image itself, base64-encoded, under content.
            json.putOpt("thumbUri", text(thumUri));
            json.putOpt("localPath", text(getLocalPath()));
            putCommon(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Json.bytes(json);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}

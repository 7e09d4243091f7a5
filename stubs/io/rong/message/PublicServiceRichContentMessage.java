/* Stand-in for the IM SDK (not served by any registry): one article from a public service, JSON
 * {articles: [{title, digest, picurl, url}]}. */
package io.rong.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:PSImgTxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PublicServiceRichContentMessage extends MessageContent {
    private RichContentItem message;

    public PublicServiceRichContentMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        JSONArray articles = json.optJSONArray("articles");
        JSONObject article = articles != null ? articles.optJSONObject(0) : null;
        message = article != null ? new RichContentItem(article) : null;
        readCommon(json);
    }

    /** The article, or null when the message has none. */
    public RichContentItem getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            JSONArray articles = new JSONArray();
            if (message != null) {
                articles.put(message.toJson());
            }
            json.put("articles", articles);
            putCommon(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Json.bytes(json);
    }

    public static final Creator<PublicServiceRichContentMessage> CREATOR = new Creator<PublicServiceRichContentMessage>() {
        @Override
        public PublicServiceRichContentMessage createFromParcel(Parcel in) {
            return new PublicServiceRichContentMessage(in.createByteArray());
        }

        @Override
        public PublicServiceRichContentMessage[] newArray(int size) {
            return new PublicServiceRichContentMessage[size];
        }
    };
}

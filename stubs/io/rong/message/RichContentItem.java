/* Stand-in for the IM SDK (not served by any registry): one article of a public service message, JSON {title,
 * digest, picurl, url}. */
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

public class RichContentItem {
    private final String title;
    private final String digest;
    private final String imageUrl;
    private final String url;

    RichContentItem(JSONObject json) {
        title = Json.opt(json, "title");
        digest = Json.opt(json, "digest");
        imageUrl = Json.opt(json, "picurl");
        url = Json.opt(json, "url");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt("title", title).putOpt("digest", digest).putOpt("picurl", imageUrl).putOpt("url", url);
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}

/* Stand-in for the IM SDK (not served by any registry): a message type that carries a file. Sending uploads the
 * local file to the IM server and stores the returned address as the media url. */
package io.rong.imlib.model;

import android.net.Uri;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    protected static String text(Uri uri) {
        return uri != null ? uri.toString() : null;
    }

    protected static Uri uri(String text) {
        return text != null && !text.isEmpty() ? Uri.parse(text) : null;
    }
}

/* Stand-in for the IM SDK (not served by any registry): a file, JSON {name, size, type, fileUrl (the uploaded
 * file's address), localPath, user}. */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MediaMessageContent;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class FileMessage extends MediaMessageContent {
    private String name;
    private long size;
    private String type;
    /** Transfer progress (0-100) shown while the file is uploaded or downloaded; not encoded. */
    public int progress;

    private FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        name = Json.opt(json, "name");
        size = json.optLong("size");
        type = Json.opt(json, "type");
        setMediaUrl(uri(Json.opt(json, "fileUrl")));
        setLocalPath(uri(Json.opt(json, "localPath")));
        readCommon(json);
    }

    /** A message of the local file; null when there is no such file. */
    public static FileMessage obtain(Uri localUri) {
        File file = localUri != null && localUri.getPath() != null ? new File(localUri.getPath()) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        FileMessage message = new FileMessage();
        message.name = file.getName();
        message.size = file.length();
        int dot = message.name.lastIndexOf('.');
        message.type = dot >= 0 ? message.name.substring(dot + 1) : "";
        message.setLocalPath(Uri.fromFile(file));
        return message;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    @Override
    public List<String> getSearchableWord() {
        return name != null ? Collections.singletonList(name) : null;
    }

    @Override
    public byte[] encode() {
        // No extra string is encoded or decoded in this stub, unlike the SDK's FileMessage, which
        // carries one in its JSON.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("name", name);
            json.put("size", size);
            json.putOpt("type", type);
            json.putOpt("fileUrl", text(getMediaUrl()));
            json.putOpt("localPath", text(getLocalPath()));
            putCommon(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Json.bytes(json);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            return new FileMessage(in.createByteArray());
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}

/*
 * A group notice that is counted as unread and stored, built from bytes or from a Parcel through
 * BaseJsonMessage. read() takes the notice's words and passes the same JSON to readCommon. Those
 * words are also returned as the message's searchable text.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import io.rong.imlib.MessageTag;

/**
 * A group notice as it is posted to all members of the group's conversation.
 */
@MessageTag(value = "RCE:GrpNoticeMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GroupNoticeMessage extends BaseJsonMessage {
    private String content;

    public GroupNoticeMessage(byte[] data) {
        super(data);
        read();
    }

    protected GroupNoticeMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    private void read() {
        JSONObject jsonObj = json();
        // optString gives "" when "content" is absent, so content is never null after read().
        content = jsonObj.optString("content");
        readCommon(jsonObj);
    }

    public String getContent() {
        return content;
    }

    @Override
    public List<String> getSearchableWord() {
        // Returns the whole notice as one searchable word; an empty notice gives a list holding
        // "".
        return content == null ? null : Collections.singletonList(content);
    }

    public static final Parcelable.Creator<GroupNoticeMessage> CREATOR = new Parcelable.Creator<GroupNoticeMessage>() {
        public GroupNoticeMessage createFromParcel(Parcel source) {
            return new GroupNoticeMessage(source);
        }

        public GroupNoticeMessage[] newArray(int size) {
            return new GroupNoticeMessage[size];
        }
    };
}

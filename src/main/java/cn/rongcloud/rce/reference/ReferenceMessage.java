/*
 * Carries a reply together with the message it quotes, and converts it to and from JSON bytes. The
 * package-private constructor records the quoted sender and message. buildSendText copies that
 * quote onto a new message holding the typed text. encode nests the quoted message's own JSON
 * under referMsg, with its type tag in objName. The byte constructor matches that tag against
 * REFERABLE to rebuild it, and parcelling goes through the same bytes.
 */
package cn.rongcloud.rce.reference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引用消息: the user's reply (content) together with the message it quotes (referMsg, sent by
 * referMsgUserId). JSON {content, referMsgUserId, objName, referMsg, user, mentionedInfo}; objName
 * names the quoted type, referMsg is the quoted message's own JSON.
 */
@MessageTag(value = "RCE:ReferenceMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ReferenceMessage extends MessageContent {
    private static final String TAG = "ReferenceMessage";
    /** The types that can be quoted. A quoted reference is kept as the text of its reply. */
    private static final Class<?>[] REFERABLE = {TextMessage.class, ImageMessage.class, FileMessage.class, RichContentMessage.class};

    private String content;
    private String referMsgUserId;
    private MessageContent referMsg;

    ReferenceMessage(String referMsgUserId, MessageContent referMsg) {
        this.referMsgUserId = referMsgUserId;
        // Flattening keeps quotes one level deep: quoting a reply "ok" that itself quoted a
        // picture stores only TextMessage("ok").
        this.referMsg = referMsg instanceof ReferenceMessage
                ? TextMessage.obtain(((ReferenceMessage) referMsg).getEditSendText()) : referMsg;
    }

    public ReferenceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optString with a null fallback leaves a missing field null rather than empty, and
            // encode's putOpt then leaves it out again.
            content = json.optString("content", null);
            referMsgUserId = json.optString("referMsgUserId", null);
            String objName = json.optString("objName");
            JSONObject refer = json.optJSONObject("referMsg");
            for (Class<?> type : REFERABLE) {
                // Each class's @MessageTag value is compared with objName, and the matching class
                // must have a public byte[] constructor. A type outside REFERABLE, or a missing
                // referMsg object, leaves referMsg null.
                if (refer != null && type.getAnnotation(MessageTag.class).value().equals(objName)) {
                    referMsg = (MessageContent) type.getConstructor(byte[].class)
                            .newInstance((Object) refer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            readCommon(json);
        } catch (Exception e) {
            RceLog.e(TAG, "decode failed: " + e.getMessage());
        }
    }

    /**
     * The reply to send: the typed text with the same quote.
     */
    public ReferenceMessage buildSendText(String text) {
        // referMsg here is never itself a ReferenceMessage, since both constructors rule that out,
        // so the quote is carried over unchanged.
        ReferenceMessage message = new ReferenceMessage(referMsgUserId, referMsg);
        message.content = text;
        return message;
    }

    /**
     * The text the user typed for this reply.
     */
    public String getEditSendText() {
        return content;
    }

    String getReferMsgUserId() {
        return referMsgUserId;
    }

    MessageContent getReferMsg() {
        return referMsg;
    }

    /**
     * The quote as one line, the quoted sender's name first, e.g. "张三: [图片]".
     */
    String getReferSummary(Context context) {
        UserInfo user = referMsgUserId == null ? null : RongUserInfoManager.getInstance().getUserInfo(referMsgUserId);
        // Without cached user info, the sender's id itself is shown as the name.
        String name = user != null && user.getName() != null ? user.getName() : referMsgUserId;
        String summary = "";
        if (referMsg instanceof TextMessage) {
            summary = ((TextMessage) referMsg).getContent();
        } else if (referMsg instanceof ImageMessage) {
            summary = context.getString(R.string.rce_reference_image);
        } else if (referMsg instanceof FileMessage) {
            summary = context.getString(R.string.rce_reference_file, ((FileMessage) referMsg).getName());
        } else if (referMsg instanceof RichContentMessage) {
            summary = context.getString(R.string.rce_reference_link, ((RichContentMessage) referMsg).getTitle());
        }
        // A quoted type with no branch above gives just the name followed by ": ".
        return name + ": " + summary;
    }

    static boolean isReferable(MessageContent content) {
        // A reply can itself be quoted, because the constructor turns it into plain text.
        if (content instanceof ReferenceMessage) {
            return true;
        }
        for (Class<?> type : REFERABLE) {
            if (type.isInstance(content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing reply text or sender id is left out of the
            // JSON.
            json.putOpt("content", content);
            json.putOpt("referMsgUserId", referMsgUserId);
            if (referMsg != null) {
                json.put("objName", referMsg.getClass().getAnnotation(MessageTag.class).value());
                // The quoted message is nested as a JSON object rather than a string, which the
                // byte constructor relies on when it reads it with optJSONObject.
                json.put("referMsg", new JSONObject(new String(referMsg.encode(), StandardCharsets.UTF_8)));
            }
            putCommon(json);
        } catch (JSONException e) {
            RceLog.e(TAG, "encode failed: " + e.getMessage());
        }
        // If a put fails, the fields written before it are still returned.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel holds the same JSON bytes as encode, and CREATOR reads them back through the
        // byte constructor.
        dest.writeByteArray(encode());
    }

    public static final Parcelable.Creator<ReferenceMessage> CREATOR = new Parcelable.Creator<ReferenceMessage>() {
        @Override
        public ReferenceMessage createFromParcel(Parcel source) {
            return new ReferenceMessage(source.createByteArray());
        }

        @Override
        public ReferenceMessage[] newArray(int size) {
            return new ReferenceMessage[size];
        }
    };
}

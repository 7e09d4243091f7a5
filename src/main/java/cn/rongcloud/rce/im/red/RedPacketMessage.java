/*
 * Defines the red packet chat message content: an id, a text and an opened flag, carried two ways.
 * For sending and storage, encode turns it into UTF-8 JSON and the byte-array constructor reads
 * that back. Inside the app it moves through a Parcel: writeToParcel writes the fields and the
 * Parcel constructor reads them, in the same order.
 */
package cn.rongcloud.rce.im.red;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers the object name "LX:RedPacket", with flags that mark the message as counted and
 * persisted.
 */
@MessageTag(value = "LX:RedPacket", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class RedPacketMessage extends MessageContent {
    private String redPacketId;
    private String redPacketContent;
    private boolean isOpen;

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(redPacketId);
        parcel.writeString(redPacketContent);
        // The flag is written as one byte, after the id and then the content. The Parcel
        // constructor reads back in exactly this order, so adding a field means changing both.
        parcel.writeByte(isOpen ? (byte) 1 : (byte) 0);
    }

    public RedPacketMessage() {
    }

    /**
     * A key missing from the JSON leaves its field at null or false. Null data or bad JSON is
     * logged, and any field set before the failure keeps its value.
     */
    public RedPacketMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("redPacketId"))
                setRedPacketId(jsonObj.getString("redPacketId"));
            if (jsonObj.has("redPacketContent"))
                setRedPacketContent(jsonObj.getString("redPacketContent"));
            if (jsonObj.has("isOpen"))
                setOpen(jsonObj.getBoolean("isOpen"));

        } catch (Exception e) {
            RceLog.e("RedPacketMessage", "JsonException: " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // An empty or null text or id is left out, but isOpen is always written. The text is
            // stored after getEmotion expands its codes, so decoding gives the expanded text, not
            // the markers. If getEmotion throws, the catch skips every later put and the bytes are
            // just {}.
            if (!TextUtils.isEmpty(redPacketContent))
                jsonObj.put("redPacketContent", getEmotion(redPacketContent));
            if (!TextUtils.isEmpty(redPacketId))
                jsonObj.put("redPacketId", redPacketId);
            jsonObj.put("isOpen", isOpen);
        } catch (Exception e) {
            RceLog.e("RedPacketMessage", "JsonException: " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取表情文字
     */
    private String getEmotion(String str) {
        // Replaces each [/uHEX] marker with the character for that code point. For example,
        // [/u1F600] parses to 128512 and becomes a two-char surrogate pair. quoteReplacement
        // matters because [/u24] yields "$", which appendReplacement would otherwise read as a
        // group reference. A code point beyond the Unicode range makes Character.toChars throw.
        Pattern p = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16)))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static final Parcelable.Creator<RedPacketMessage> CREATOR = new Parcelable.Creator<RedPacketMessage>() {
        @Override
        public RedPacketMessage createFromParcel(Parcel source) {
            return new RedPacketMessage(source);
        }

        @Override
        public RedPacketMessage[] newArray(int size) {
            return new RedPacketMessage[size];
        }
    };

    protected RedPacketMessage(Parcel in) {
        redPacketId = in.readString();
        redPacketContent = in.readString();
        isOpen = in.readByte() != 0;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public String getRedPacketContent() {
        return redPacketContent;
    }

    public void setRedPacketContent(String redPacketContent) {
        this.redPacketContent = redPacketContent;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * An approval the approval robot sends: what is asked for and for when, where it stands, and the
 * page (extra) that shows it.
 */
@MessageTag(value = "RCE:ApprovalMsg", flag = 3)
public class ApprovalMessage extends MessageContent {

    public enum ApprovalStatus {
        UNKNOWN(0),
        APPROVING(1),
        APPROVED(2),
        DENIED(3);

        private final int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        public static ApprovalStatus valueOf(int value) {
            for (ApprovalStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    private String title;
    private String content;
    private long startTime;
    private long endTime;
    private ApprovalStatus status;
    private String extra;

    public ApprovalMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected ApprovalMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        status = ApprovalStatus.UNKNOWN;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            title = jsonObj.optString("title");
            content = jsonObj.optString("content");
            startTime = jsonObj.optLong("startTime");
            endTime = jsonObj.optLong("endTime");
            status = ApprovalStatus.valueOf(jsonObj.optInt("status"));
            extra = jsonObj.optString("extra", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public ApprovalStatus getStatus() {
        return status;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("title", title);
            jsonObj.put("content", content);
            jsonObj.put("startTime", startTime);
            jsonObj.put("endTime", endTime);
            jsonObj.put("status", status.value);
            jsonObj.putOpt("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new String(encode(), StandardCharsets.UTF_8));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ApprovalMessage> CREATOR = new Parcelable.Creator<ApprovalMessage>() {
        public ApprovalMessage createFromParcel(Parcel source) {
            return new ApprovalMessage(source);
        }

        public ApprovalMessage[] newArray(int size) {
            return new ApprovalMessage[size];
        }
    };
}

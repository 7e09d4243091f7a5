/*
 * Both constructors hand the raw data to BaseJsonMessage and then read() copies the approval
 * fields out of its JSON. The JSON itself stays in the base class, so encode() and the Parcel
 * return it unchanged. The IM tag's flags make the message counted as unread and stored.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * An approval the approval robot sends: what is asked for and for when, where it stands, and the
 * page (extra) that shows it.
 */
@MessageTag(value = "RCE:ApprovalMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ApprovalMessage extends BaseJsonMessage {

    public enum ApprovalStatus {
        UNKNOWN(0),
        APPROVING(1),
        APPROVED(2),
        DENIED(3);

        private final int value;

        ApprovalStatus(int value) {
            this.value = value;
        }

        /**
         * Any number without a constant maps to UNKNOWN. For example, 5 gives UNKNOWN, and so does
         * a missing "status", since optInt then yields 0.
         */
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
        super(data);
        read();
    }

    protected ApprovalMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    private void read() {
        JSONObject jsonObj = json();
        // optString turns an absent key into "", so title and content are never null.
        title = jsonObj.optString("title");
        content = jsonObj.optString("content");
        // A missing or non-numeric time becomes 0.
        startTime = jsonObj.optLong("startTime");
        endTime = jsonObj.optLong("endTime");
        status = ApprovalStatus.valueOf(jsonObj.optInt("status"));
        // The null fallback keeps an absent "extra" as null, which differs from the "" of title
        // and content.
        extra = jsonObj.optString("extra", null);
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

    /**
     * The Parcel holds only the JSON string that writeToParcel wrote, so the parcel constructor
     * re-reads every field from it.
     */
    public static final Parcelable.Creator<ApprovalMessage> CREATOR = new Parcelable.Creator<ApprovalMessage>() {
        public ApprovalMessage createFromParcel(Parcel source) {
            return new ApprovalMessage(source);
        }

        public ApprovalMessage[] newArray(int size) {
            return new ApprovalMessage[size];
        }
    };
}

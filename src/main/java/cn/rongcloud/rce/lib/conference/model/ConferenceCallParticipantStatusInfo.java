/*
 * Holds one participant's line status in a conference call. Gson fills it from the server's JSON,
 * using the "user_id" and "mobile" keys. It travels between Android components as a Parcelable.
 * The parcel constructor reads the fields in the same order writeToParcel writes them: userId,
 * mobileNumber, type name, status name, time. Each enum travels as its name, and an unset one is
 * written as null and read back as null.
 */
package cn.rongcloud.rce.lib.conference.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import cn.rongcloud.rce.lib.conference.ConferenceCallParticipantType;

/**
 * A participant's status in a conference call since a time: a staff member (INTERNAL, by user id)
 * or an outside number (EXTERNAL, by mobile number).
 */
public class ConferenceCallParticipantStatusInfo implements Parcelable {
    /**
     * Set for INTERNAL participants; EXTERNAL ones are identified by mobileNumber instead.
     */
    @SerializedName("user_id")
    private String userId;
    @SerializedName("mobile")
    private String mobileNumber;
    private ConferenceCallParticipantType type;
    private ConferenceCallParticipantStatus status;
    private long time;

    public ConferenceCallParticipantStatusInfo() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a moved or added field shifts every
     * later read.
     */
    protected ConferenceCallParticipantStatusInfo(Parcel in) {
        userId = in.readString();
        mobileNumber = in.readString();
        String typeName = in.readString();
        // valueOf throws IllegalArgumentException for a name that matches no constant, so an
        // unknown type name fails the whole read.
        type = typeName == null ? null : ConferenceCallParticipantType.valueOf(typeName);
        String statusName = in.readString();
        status = statusName == null ? null : ConferenceCallParticipantStatus.valueOf(statusName);
        time = in.readLong();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public ConferenceCallParticipantType getType() {
        return type;
    }

    public void setType(ConferenceCallParticipantType type) {
        this.type = type;
    }

    public ConferenceCallParticipantStatus getStatus() {
        return status;
    }

    public void setStatus(ConferenceCallParticipantStatus status) {
        this.status = status;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(mobileNumber);
        // Writing the name keeps the value independent of constant order, and null marks an unset
        // value for the constructor's null check.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(status == null ? null : status.name());
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a parcel, including arrays of them.
     */
    public static final Creator<ConferenceCallParticipantStatusInfo> CREATOR = new Creator<ConferenceCallParticipantStatusInfo>() {
        @Override
        public ConferenceCallParticipantStatusInfo createFromParcel(Parcel in) {
            return new ConferenceCallParticipantStatusInfo(in);
        }

        @Override
        public ConferenceCallParticipantStatusInfo[] newArray(int size) {
            return new ConferenceCallParticipantStatusInfo[size];
        }
    };
}

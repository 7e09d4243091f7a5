/*
 * Decodes an incoming public-service notice: the service id, a command type, and an enable flag
 * from the nested content object. encode returns an empty array, so none of the fields are
 * serialized when the message is sent. Only command code 1 is known. Any other code leaves the
 * type null, so callers of getInfoType must allow for null. The Parcel writer and reader keep the
 * order id, type code, enable flag.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:AppNotify", flag = 0)
public class PublicServiceInfoUpdateMessage extends MessageContent {
    private String id;
    private PublicServiceInfoType type;
    private boolean enable;

    /**
     * A JSON error is only logged. Fields parsed before the error keep their values, and the rest
     * stay at their defaults of null or false.
     */
    public PublicServiceInfoUpdateMessage(byte[] data) {
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            id = jsonObj.optString("id");
            // A missing cmd_type counts as 1, so such a message is treated as
            // PUBLIC_SERVICE_STATE.
            type = PublicServiceInfoType.getInfoType(jsonObj.optInt("cmd_type", 1));
            // Without content, enable stays false. If content has no boolean enable, getBoolean
            // throws, the exception is caught, and enable still stays false.
            if (jsonObj.has("content")) {
                enable = jsonObj.getJSONObject("content").getBoolean("enable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PublicServiceInfoType getInfoType() {
        return type;
    }

    public String getTargetId() {
        return id;
    }

    public boolean getEnable() {
        return enable;
    }

    @Override
    public byte[] encode() {
        // Returns an empty payload, so none of id, type or enable are encoded.
        return new byte[0];
    }

    public enum PublicServiceInfoType {
        PUBLIC_SERVICE_STATE(1, "publicServiceEnableState");

        private int value;
        private String msg;
        PublicServiceInfoType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }
        /**
         * Returns null, not a fallback constant, for an unknown code such as 2.
         */
        public static PublicServiceInfoType getInfoType(int value) {
            PublicServiceInfoType[] infoTypes = PublicServiceInfoType.values();
            for (PublicServiceInfoType infoType : infoTypes) {
                if (infoType.value == value) {
                    return infoType;
                }
            }
            return null;

        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // A null type is written as -1, which matches no type, so it stays null after a
        // parcel round trip.
        dest.writeInt(this.type == null ? -1 : this.type.value);
        // The boolean is stored as an int, and the reader treats only 1 as true.
        dest.writeInt(this.enable ? 1 : 0);
    }

    /**
     * Reads fields in the same order that writeToParcel writes them.
     */
    protected PublicServiceInfoUpdateMessage(Parcel in) {
        this.id = in.readString();
        this.type = PublicServiceInfoType.getInfoType(in.readInt());
        this.enable = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PublicServiceInfoUpdateMessage> CREATOR = new Parcelable.Creator<PublicServiceInfoUpdateMessage>() {
        public PublicServiceInfoUpdateMessage createFromParcel(Parcel source) {
            return new PublicServiceInfoUpdateMessage(source);
        }

        public PublicServiceInfoUpdateMessage[] newArray(int size) {
            return new PublicServiceInfoUpdateMessage[size];
        }
    };
}

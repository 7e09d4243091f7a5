/*
 * Decodes a notice about another client of the same user from the base class's JSON into a
 * platform and an action string. Each constructor runs its base constructor before read, and
 * CREATOR rebuilds the message from a parcel along the same path.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * Another client of the same user did something (action, e.g. "login" or "logout") on a platform
 * (e.g. "PC"); sent to the user's other clients.
 */
@MessageTag(value = "RCE:MultiClient", flag = 0)
public class RCEMultiClientMessage extends BaseJsonMessage {
    private String platform;
    private String action;

    public RCEMultiClientMessage(byte[] data) {
        super(data);
        read();
    }

    protected RCEMultiClientMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    /**
     * Both fields are kept as plain strings, with no check that the platform or action is a known
     * one. An absent key gives an empty string.
     */
    private void read() {
        JSONObject jsonObj = json();
        platform = jsonObj.optString("platform");
        action = jsonObj.optString("action");
    }

    public String getPlatform() {
        return platform;
    }

    public String getAction() {
        return action;
    }

    public static final Parcelable.Creator<RCEMultiClientMessage> CREATOR = new Parcelable.Creator<RCEMultiClientMessage>() {
        public RCEMultiClientMessage createFromParcel(Parcel source) {
            return new RCEMultiClientMessage(source);
        }

        public RCEMultiClientMessage[] newArray(int size) {
            return new RCEMultiClientMessage[size];
        }
    };
}

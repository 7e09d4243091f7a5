/*
 * Decodes a device-setting notice from the base class's JSON into a name/value pair of strings.
 * Each constructor runs its base constructor before read, and CREATOR rebuilds the message from a
 * parcel along the same path.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * A setting that concerns the user's other devices changed (name/value, e.g.
 * "pc_lock_screen"/"true"); sent to the user's devices.
 */
@MessageTag(value = "RCE:DeviceMonitor", flag = 0)
public class RCEDeviceMonitorMessage extends BaseJsonMessage {
    private String name;
    private String value;

    public RCEDeviceMonitorMessage(byte[] data) {
        super(data);
        read();
    }

    protected RCEDeviceMonitorMessage(Parcel parcel) {
        super(parcel);
        read();
    }

    /**
     * Both values stay strings, so a flag such as "true" must be parsed by the caller. An absent
     * key gives an empty string.
     */
    private void read() {
        JSONObject jsonObj = json();
        name = jsonObj.optString("name");
        value = jsonObj.optString("value");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public static final Parcelable.Creator<RCEDeviceMonitorMessage> CREATOR = new Parcelable.Creator<RCEDeviceMonitorMessage>() {
        public RCEDeviceMonitorMessage createFromParcel(Parcel source) {
            return new RCEDeviceMonitorMessage(source);
        }

        public RCEDeviceMonitorMessage[] newArray(int size) {
            return new RCEDeviceMonitorMessage[size];
        }
    };
}

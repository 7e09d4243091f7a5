package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A setting that concerns the user's other devices changed (name/value, e.g.
 * "pc_lock_screen"/"true"); sent to the user's devices. The JSON the message came with is kept
 * whole for encode().
 */
@MessageTag(value = "RCE:DeviceMonitor", flag = 0)
public class RCEDeviceMonitorMessage extends MessageContent {
    private String json;
    private String name;
    private String value;

    public RCEDeviceMonitorMessage(byte[] data) {
        read(new String(data, StandardCharsets.UTF_8));
    }

    protected RCEDeviceMonitorMessage(Parcel parcel) {
        read(parcel.readString());
    }

    private void read(String jsonStr) {
        json = jsonStr == null ? "{}" : jsonStr;
        try {
            JSONObject jsonObj = new JSONObject(json);
            name = jsonObj.optString("name");
            value = jsonObj.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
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

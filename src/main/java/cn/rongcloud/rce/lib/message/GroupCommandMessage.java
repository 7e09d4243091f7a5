package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;

/**
 * A silent word to the members that something of the group changed that shows no notice (command:
 * "portrait", "alias" or "settings"), so the cached group is fetched again.
 */
@MessageTag(value = "RCE:GrpCmd", flag = 0)
public class GroupCommandMessage extends BaseGroupNotifyMessage {
    private String command;

    public GroupCommandMessage(byte[] data) {
        super(data);
        read(new String(data));
    }

    protected GroupCommandMessage(Parcel parcel) {
        super(parcel);
        read(new String(encode()));
    }

    private void read(String jsonStr) {
        try {
            command = new JSONObject(jsonStr).optString("command");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCommand() {
        return command;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupCommandMessage> CREATOR = new Parcelable.Creator<GroupCommandMessage>() {
        public GroupCommandMessage createFromParcel(Parcel source) {
            return new GroupCommandMessage(source);
        }

        public GroupCommandMessage[] newArray(int size) {
            return new GroupCommandMessage[size];
        }
    };
}

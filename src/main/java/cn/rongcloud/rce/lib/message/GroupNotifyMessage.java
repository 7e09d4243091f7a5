/*
 * Decodes a persisted group-change notice from its JSON body into an action kind and two parallel
 * lists of the concerned users' ids and names. Both constructors first let the base class take the
 * input and then call read, which parses the JSON. The byte-array path parses the received bytes
 * directly, while the parcel path parses what encode returns once the base class has restored
 * itself. CREATOR lets Android rebuild the message from a parcel through that second path.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.MessageTag;

/**
 * A notice of a change to a group (made, dismissed, renamed, new notice, new manager, mute
 * changes), with the users it concerns.
 */
@MessageTag(value = "RCE:GrpNtfy", flag = MessageTag.ISPERSISTED)
public class GroupNotifyMessage extends BaseGroupNotifyMessage {

    /**
     * Each constant carries the number found under the "action" key, and lookup goes by that
     * number rather than by ordinal, so constants may be reordered but their numbers must stay as
     * they are.
     */
    public enum GroupActionType {
        ACTION_UNSUPPORT(0),
        ACTION_CREATE(1),
        ACTION_DISMISS(2),
        ACTION_RENAME(3),
        ACTION_NOTICE(4),
        ACTION_NOTICE_DELETE(5),
        ACTION_UPDATE_GROUP_MANAGER(6),
        ACTION_MUTE_OPEN(7),
        ACTION_MUTE_CLOSE(8),
        ACTION_MUTE_ADD(9),
        ACTION_MUTE_REMOVE(10);

        private final int value;

        GroupActionType(int value) {
            this.value = value;
        }

        /**
         * Scans every constant for a matching number. An unknown number such as 42, and the 0 that
         * optInt gives for a missing key, both yield ACTION_UNSUPPORT.
         */
        public static GroupActionType getActionType(int value) {
            for (GroupActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return ACTION_UNSUPPORT;
        }
    }

    private GroupActionType actionType;
    /**
     * Kept index-aligned with targetUserNames: entry i of each list comes from the same element of
     * targetUsers.
     */
    private final List<String> targetUserIds = new ArrayList<>();
    private final List<String> targetUserNames = new ArrayList<>();

    public GroupNotifyMessage(byte[] data) {
        super(data);
        // Runs only after super has returned, when the final lists above already exist; the bytes
        // are turned into text with the platform's default charset.
        read(new String(data));
    }

    protected GroupNotifyMessage(Parcel parcel) {
        super(parcel);
        // The fields are not taken from the parcel but re-parsed from the bytes encode returns
        // once the base class has restored its state.
        read(new String(encode()));
    }

    private void read(String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            actionType = GroupActionType.getActionType(jsonObj.optInt("action"));
            JSONArray users = jsonObj.optJSONArray("targetUsers");
            // A missing or non-array targetUsers makes optJSONArray return null, which leaves both
            // lists empty.
            for (int i = 0; users != null && i < users.length(); i++) {
                // Both adds read the same index, so if getJSONObject throws, it does so before
                // either add and the two lists keep equal lengths; a missing id or name key adds
                // an empty string.
                targetUserIds.add(users.getJSONObject(i).optString("id"));
                targetUserNames.add(users.getJSONObject(i).optString("name"));
            }
        } catch (JSONException e) {
            // Malformed JSON ends as an unsupported action instead of an exception out of the
            // constructor.
            actionType = GroupActionType.ACTION_UNSUPPORT;
        }
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    /**
     * Returns the message's own list, not a copy, so changes made by the caller show in the
     * message.
     */
    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    public List<String> getTargetUserNames() {
        return targetUserNames;
    }

    @Override
    public int describeContents() {
        // The parcelled form holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<GroupNotifyMessage> CREATOR = new Parcelable.Creator<GroupNotifyMessage>() {
        public GroupNotifyMessage createFromParcel(Parcel source) {
            return new GroupNotifyMessage(source);
        }

        public GroupNotifyMessage[] newArray(int size) {
            return new GroupNotifyMessage[size];
        }
    };
}

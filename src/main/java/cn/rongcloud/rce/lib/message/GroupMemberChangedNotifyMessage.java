/*
 * Decodes a group member-change notice from JSON bytes into an action code and a list of target
 * users. Each user is kept as a one-entry map from id to name, in the order of the JSON array. The
 * accessors flatten those maps into parallel lists of ids and names. Parcel support writes the
 * superclass fields, then the user list, then the action value, and the protected constructor
 * reads them back in that order.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCE:GrpMemChanged", flag = MessageTag.ISPERSISTED)
public class GroupMemberChangedNotifyMessage extends BaseGroupNotifyMessage {

    private List<Map<String, String>> targetUsers;
    private GroupActionType actionType;

    /**
     * The superclass parses its own fields first. A JSON error is only logged: if targetUsers is
     * missing, the list stays null while actionType may already be set; if an element is not an
     * object, the list stays partly filled.
     */
    public GroupMemberChangedNotifyMessage(byte[] data) {
        super(data);
        String jsonStr = new String(data);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // optInt gives 0 when action is absent or not numeric, and 0 maps to ACTION_UNSUPPORT.
            actionType = GroupActionType.getActionType(jsonObj.optInt("action"));
            JSONArray targetUserArray = jsonObj.getJSONArray("targetUsers");
            targetUsers = new ArrayList<>();
            for (int i = 0; i < targetUserArray.length(); i++) {
                JSONObject targetUserJson = targetUserArray.getJSONObject(i);
                // A missing id or name becomes an empty string rather than null.
                String id = targetUserJson.optString("id");
                String name = targetUserJson.optString("name");
                // A separate map for each user keeps duplicates, so two entries with the same id
                // remain two list items.
                Map<String, String> targetUserMap = new HashMap<>();
                targetUserMap.put(id, name);
                targetUsers.add(targetUserMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<Map<String, String>> getTargetUsers() {
        return targetUsers;
    }

    /**
     * Returns an empty list when parsing never created targetUsers. For example, users
     * [{a,A},{b,B}] give [a, b].
     */
    public List<String> getTargetUserIds() {
        List<String> userIds = new ArrayList<>();
        if (targetUsers == null) return userIds;
        for (Map<String, String> targetUser : targetUsers) {
            userIds.addAll(targetUser.keySet());
        }
        return userIds;
    }

    /**
     * Walks the same maps in the same order as getTargetUserIds, so index i in both lists refers
     * to the same user, for example [A, B].
     */
    public List<String> getTargetUserNames() {
        List<String> userNames = new ArrayList<>();
        if (targetUsers == null) return userNames;
        for (Map<String, String> targetUser : targetUsers) {
            userNames.addAll(targetUser.values());
        }
        return userNames;
    }

    public GroupActionType getActionType() {
        return actionType;
    }

    public enum GroupActionType {
        ACTION_UNSUPPORT(0, "Unsupport"),
        ACTION_INVITE(1, "Invite"),
        ACTION_JOIN (2, "Join"),
        ACTION_KICK(3, "Kick"),
        ACTION_QUIT(4, "Quit");

        private int value;
        private String msg;
        GroupActionType(int value, String msg) {
            this.value = value;
            this.msg = msg;
        }
        /**
         * Linear search over the constants. An unknown code such as 9 falls back to
         * ACTION_UNSUPPORT rather than null.
         */
        public static GroupActionType getActionType(int value) {
            GroupActionType[] actionTypes = GroupActionType.values();
            for (GroupActionType actionType : actionTypes) {
                if (actionType.value == value) {
                    return actionType;
                }
            }
            return GroupActionType.ACTION_UNSUPPORT;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.targetUsers);
        // A null action is written as 0, which reads back as ACTION_UNSUPPORT.
        dest.writeInt(this.actionType == null ? 0 : this.actionType.value);
    }

    protected GroupMemberChangedNotifyMessage(Parcel parcel) {
        super(parcel);
        this.targetUsers = new ArrayList<>();
        // Reads the list that writeToParcel wrote right after the base fields, so the two methods
        // must keep the same order.
        parcel.readList(targetUsers, Map.class.getClassLoader());
        this.actionType = GroupActionType.getActionType(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupMemberChangedNotifyMessage> CREATOR = new Parcelable.Creator<GroupMemberChangedNotifyMessage>() {
        public GroupMemberChangedNotifyMessage createFromParcel(Parcel source) {
            return new GroupMemberChangedNotifyMessage(source);
        }

        public GroupMemberChangedNotifyMessage[] newArray(int size) {
            return new GroupMemberChangedNotifyMessage[size];
        }
    };
}

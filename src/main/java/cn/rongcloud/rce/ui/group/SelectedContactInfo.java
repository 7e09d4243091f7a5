/*
 * Carries one picked target between screens as a Parcelable: getters and setters fill it,
 * writeToParcel flattens it, and CREATOR rebuilds it through the Parcel constructor. A Parcel
 * holds no field names, so the constructor must read the fields in exactly the order writeToParcel
 * writes them. Adding a field means adding it at the same position in both methods.
 */
package cn.rongcloud.rce.ui.group;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imlib.model.Conversation;

/**
 * A contact or conversation picked as a target (to forward to, or to add to a call): its id, name
 * and portrait, the conversation type it stands for, and for a group its group type. Contacts that
 * are not checkable were picked before and cannot be taken out.
 */
public class SelectedContactInfo implements Parcelable {
    private String id;
    private String name;
    private String portraitUrl;
    private String pathIds;
    private String departName;
    private String phoneNumber;
    private boolean checkable;
    private boolean executive;
    private Conversation.ConversationType conversationType;
    private GroupInfo.GroupType groupType;

    public SelectedContactInfo() {
    }

    protected SelectedContactInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        portraitUrl = in.readString();
        pathIds = in.readString();
        departName = in.readString();
        phoneNumber = in.readString();
        // Booleans travel as one byte, written as 1 or 0; reading treats any non-zero byte as
        // true, so both values round-trip.
        checkable = in.readByte() != 0;
        executive = in.readByte() != 0;
        // Enums travel by constant name. A null type is written as a null string and read back as
        // null rather than passed to valueOf. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.valueOf(type);
        String group = in.readString();
        groupType = group == null ? null : GroupInfo.GroupType.valueOf(group);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isExecutive() {
        return executive;
    }

    public void setExecutive(boolean executive) {
        this.executive = executive;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public void setGroupType(GroupInfo.GroupType groupType) {
        this.groupType = groupType;
    }

    public GroupInfo.GroupType getGroupType() {
        return groupType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(portraitUrl);
        dest.writeString(pathIds);
        dest.writeString(departName);
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (checkable ? 1 : 0));
        dest.writeByte((byte) (executive ? 1 : 0));
        // name() is written rather than the ordinal, so the value read back depends only on the
        // constant's name, not on its position in the enum.
        dest.writeString(conversationType == null ? null : conversationType.name());
        dest.writeString(groupType == null ? null : groupType.name());
    }

    @Override
    public int describeContents() {
        // 0 tells Android that the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, and arrays of them, from a
     * Parcel or an Intent extra.
     */
    public static final Creator<SelectedContactInfo> CREATOR = new Creator<SelectedContactInfo>() {
        @Override
        public SelectedContactInfo createFromParcel(Parcel in) {
            return new SelectedContactInfo(in);
        }

        @Override
        public SelectedContactInfo[] newArray(int size) {
            // newArray(3) gives three null slots, which the caller then fills.
            return new SelectedContactInfo[size];
        }
    };
}

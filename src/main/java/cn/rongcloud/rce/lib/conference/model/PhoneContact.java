package cn.rongcloud.rce.lib.conference.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A phone number to bring into a conference call: an entry of the device's contacts, or a staff
 * member by mobile (userId set). Two contacts with the same number are the same participant.
 */
public class PhoneContact implements Parcelable {
    private String displayName;
    private String phoneNum;
    private int contactId;
    private String photoUri;
    private String lookUpKey;
    private String firstChar;
    private String userId;

    public PhoneContact() {
    }

    protected PhoneContact(Parcel in) {
        displayName = in.readString();
        phoneNum = in.readString();
        contactId = in.readInt();
        photoUri = in.readString();
        lookUpKey = in.readString();
        firstChar = in.readString();
        userId = in.readString();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /** The id of the device contact (for its photo), 0 for a staff member. */
    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    /** The section letter of the contact list ("#" for names not starting with a letter). */
    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhoneContact && TextUtils.equals(phoneNum, ((PhoneContact) o).phoneNum);
    }

    @Override
    public int hashCode() {
        return phoneNum == null ? 0 : phoneNum.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(phoneNum);
        dest.writeInt(contactId);
        dest.writeString(photoUri);
        dest.writeString(lookUpKey);
        dest.writeString(firstChar);
        dest.writeString(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhoneContact> CREATOR = new Creator<PhoneContact>() {
        @Override
        public PhoneContact createFromParcel(Parcel in) {
            return new PhoneContact(in);
        }

        @Override
        public PhoneContact[] newArray(int size) {
            return new PhoneContact[size];
        }
    };
}

/* Stand-in for the IM SDK's push part (not served by any registry): a pushed notification of a message. */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {
    private final String objectName;
    private final String pushContent;
    private final String conversationType;
    private final String targetId;
    private final String title;

    /** conversationType is the conversation's type name in lower case ("private", "group"), as in a conversation link. */
    public PushNotificationMessage(String objectName, String pushContent, String conversationType, String targetId, String title) {
        this.objectName = objectName;
        this.pushContent = pushContent;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.title = title;
    }

    /** The object name of the message the notification is about, e.g. "RC:TxtMsg". */
    public String getObjectName() {
        return objectName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectName);
        dest.writeString(pushContent);
        dest.writeString(conversationType);
        dest.writeString(targetId);
        dest.writeString(title);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}

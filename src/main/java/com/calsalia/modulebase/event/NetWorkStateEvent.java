/*
 * A Parcelable network-change event holding an integer state and a message, with setters so a
 * receiver can change both after creation. writeToParcel and the private Parcel constructor must
 * use the same field order, int then string, so that CREATOR rebuilds the same values on the other
 * side.
 */
package com.calsalia.modulebase.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc 网络变化事件
 *
 */

public class NetWorkStateEvent implements Parcelable {

    private int netState;
    private String message;

    public int getNetState() {
        return netState;
    }

    public void setNetState(int netState) {
        this.netState = netState;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NetWorkStateEvent(int netState, String message) {
        this.netState = netState;
        this.message = message;
    }

    public static final Parcelable.Creator<NetWorkStateEvent> CREATOR = new Parcelable.Creator<NetWorkStateEvent>() {
        @Override
        public NetWorkStateEvent createFromParcel(Parcel source) {
            return new NetWorkStateEvent(source);
        }

        @Override
        public NetWorkStateEvent[] newArray(int size) {
            return new NetWorkStateEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, int before string, is the read order the private constructor
        // depends on.
        dest.writeInt(this.netState);
        dest.writeString(this.message);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing either side alone would
     * misread the parcel.
     */
    private NetWorkStateEvent(Parcel in) {
        this.netState = in.readInt();
        this.message = in.readString();
    }
}

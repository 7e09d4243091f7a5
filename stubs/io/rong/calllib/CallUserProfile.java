/* Stand-in for the call library (not served by any registry): one participant of a call. */
package io.rong.calllib;

/**
 * A participant record whose status only same-package code can change.
 */
public class CallUserProfile {
    private final String userId;
    private final RongCallCommon.CallMediaType mediaType;
    private RongCallCommon.CallStatus callStatus;

    CallUserProfile(String userId, RongCallCommon.CallMediaType mediaType, RongCallCommon.CallStatus callStatus) {
        this.userId = userId;
        this.mediaType = mediaType;
        this.callStatus = callStatus;
    }

    public String getUserId() {
        return userId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public RongCallCommon.CallStatus getCallStatus() {
        return callStatus;
    }

    void setCallStatus(RongCallCommon.CallStatus callStatus) {
        this.callStatus = callStatus;
    }
}

/* Stand-in for the call library (not served by any registry): the enums of a call. */
package io.rong.calllib;

public class RongCallCommon {

    public enum CallMediaType {
        AUDIO, VIDEO
    }

    /** Where a participant stands in a call. */
    public enum CallStatus {
        /** Started the call and waits for the first answer. */
        OUTGOING,
        /** Invited and not answered yet. */
        INCOMING,
        /** Invited, and the device rings. */
        RINGING,
        CONNECTED
    }

    /** Why a call ended (or a user left it), as seen by this side; REMOTE_* name what the other side did. */
    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, NETWORK_ERROR,
        REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE
    }

    /** The media engines a server may offer; this stand-in drives none of them. */
    public enum CallEngineType {
        ENGINE_TYPE_DEFAULT(0), ENGINE_TYPE_RTC(1), ENGINE_TYPE_LIVE(2);

        private final int value;

        CallEngineType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with that value, or null. */
        public static CallEngineType valueOf(int value) {
            for (CallEngineType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }
}

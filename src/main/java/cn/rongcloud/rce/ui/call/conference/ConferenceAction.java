/*
 * Conference action codes, each pairing an integer value with a name string; valueOf(int) maps a
 * stored integer back to its constant by linear search and returns NONE for any unmatched value,
 * such as 0 or 5.
 */
package cn.rongcloud.rce.ui.call.conference;

public enum ConferenceAction {
    NONE(-1, "NONE"),
    ACTION_CONFERENCE_INITIATOR(1, "ACTION_CONFERENCE_INITIATOR"),
    ACTION_CONFERENCE_ACCEPTOR(2, "ACTION_CONFERENCE_ACCEPTOR"),
    ACTION_CONFERENCE_RESUME(3, "ACTION_CONFERENCE_RESUME"),
    ACTION_CONFERENCE_RECEIVED_RESUME(4, "ACTION_CONFERENCE_RECEIVED_RESUME");

    int value;
    String msg;

    ConferenceAction(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return msg;
    }


    /**
     * Overloads the generated valueOf(String); never returns null.
     */
    public static ConferenceAction valueOf(int value) {
        for (ConferenceAction tempState : ConferenceAction.values()) {
            if (value == tempState.value) {
                return tempState;
            }
        }
        return ConferenceAction.NONE;
    }


}

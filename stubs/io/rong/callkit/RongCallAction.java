/* Stand-in for the call kit (not served by any registry): why the call screen opens. */
package io.rong.callkit;

public enum RongCallAction {
    ACTION_OUTGOING_CALL, ACTION_INCOMING_CALL;

    /** The value the screen's intent carries. */
    public String getName() {
        return name();
    }
}

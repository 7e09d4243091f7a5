/*
 * An immutable event wrapping one push message string in a public final field.
 */
package com.calsalia.modulebase.event;

public class JpushMsgEvent {

    public JpushMsgEvent(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public final String pushMsg;
}

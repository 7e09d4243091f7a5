/*
 * An immutable event pairing a message with an integer code, both set once in the constructor and
 * not exposed by accessors.
 */
package com.calsalia.modulebase.event;

public class EventUpdateUserInfo {

    public EventUpdateUserInfo(String msg, int msgCode) {

        this.msg = msg;
        this.msgCode = msgCode;
    }

    private final String msg;


    private final int msgCode;

}

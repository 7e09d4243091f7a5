package com.calsalia.modulebase.event;

/**
 * General app event; type says what happened ("event_login_success", "event_message_un_read"
 * ...), msg and object carry its details.
 */
public class EventCommon {

    private final String type;
    private String msg;
    private Object object;

    public EventCommon(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

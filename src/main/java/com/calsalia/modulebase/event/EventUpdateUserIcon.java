/*
 * A serializable event with an optional message; the no-argument constructor leaves msg null, and
 * no accessor exposes it.
 */
package com.calsalia.modulebase.event;

import java.io.Serializable;

public class EventUpdateUserIcon implements Serializable {

    public EventUpdateUserIcon(String msg) {
        this.msg = msg;
    }

    public EventUpdateUserIcon() {
    }

    private String msg;
}

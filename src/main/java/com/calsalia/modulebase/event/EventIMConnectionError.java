package com.calsalia.modulebase.event;

/**
 * The IM connection failed; from names the screen that noticed it ("HomeActivity").
 */
public class EventIMConnectionError {

    private final String from;

    public EventIMConnectionError(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}

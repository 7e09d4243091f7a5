package com.calsalia.modulebase.event;

/**
 * Contact module event; type says what to refresh or submit ("event_contact_refresh_select" ...).
 */
public class EventContact {

    private final String type;

    public EventContact(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

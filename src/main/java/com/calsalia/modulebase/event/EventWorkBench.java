package com.calsalia.modulebase.event;

/**
 * Work bench event; type says what to refresh ("event_refresh_workbench" ...).
 */
public class EventWorkBench {

    private final String type;

    public EventWorkBench(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

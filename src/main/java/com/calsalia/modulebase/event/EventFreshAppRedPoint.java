/*
 * An immutable event holding one flag for whether a red point should show; the flag has no getter
 * here.
 */
package com.calsalia.modulebase.event;

public class EventFreshAppRedPoint {

    public EventFreshAppRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }

    private final boolean showRedPoint;
}

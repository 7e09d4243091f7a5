/*
 * A serializable scan-result event whose three public final fields are set to empty strings by its
 * only constructor.
 */
package com.calsalia.modulebase.event;

import java.io.Serializable;

public class EventScanResult implements Serializable {

    public final String qrResult;
    public final String channel;
    public final String channelData;

    public EventScanResult() {
        this.qrResult = "";
        this.channel = "";
        this.channelData = "";
    }
}

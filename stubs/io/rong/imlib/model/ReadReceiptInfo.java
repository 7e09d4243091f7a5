/* Stand-in for the IM SDK (not served by any registry): who has read a message (group read receipts). */
package io.rong.imlib.model;

import java.util.HashMap;

public class ReadReceiptInfo {
    private final HashMap<String, Long> respondUserIdList = new HashMap<>();

    /** User id to the time that user read the message. */
    public HashMap<String, Long> getRespondUserIdList() {
        return respondUserIdList;
    }
}

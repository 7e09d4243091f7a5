package cn.rongcloud.rce.lib.model;

/**
 * A receiver of a DING message and whether (and when) they confirmed it.
 */
public class PinReceiverInfo {
    private final String userId;
    private final boolean confirmed;
    private final long confirmDt;

    public PinReceiverInfo(String userId, boolean confirmed, long confirmDt) {
        this.userId = userId;
        this.confirmed = confirmed;
        this.confirmDt = confirmDt;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public long getConfirmDt() {
        return confirmDt;
    }
}

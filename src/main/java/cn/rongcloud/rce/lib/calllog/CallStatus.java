package cn.rongcloud.rce.lib.calllog;

/**
 * How a call went for this user; the value is the one t_call_log_detail.call_status keeps.
 */
public enum CallStatus {
    OUTGOING(0),
    INCOMING(1),
    REJECTED(2),
    MISSED(3);

    private final int value;

    CallStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

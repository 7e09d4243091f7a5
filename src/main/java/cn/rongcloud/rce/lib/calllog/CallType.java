package cn.rongcloud.rce.lib.calllog;

/**
 * Kind of call (more than two participants make a conference); the value is the one
 * t_call_log_detail.call_type keeps.
 */
public enum CallType {
    AUDIO(0),
    VIDEO(1),
    CONFERENCE_AUDIO(2),
    CONFERENCE_VIDEO(3);

    private final int value;

    CallType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

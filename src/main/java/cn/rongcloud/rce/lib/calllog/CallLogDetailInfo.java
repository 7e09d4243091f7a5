package cn.rongcloud.rce.lib.calllog;

/**
 * One call of a call log entry: its kind, how it went, when it started and how long it lasted
 * (milliseconds; 0 when it never connected).
 */
public class CallLogDetailInfo {
    private CallType type;
    private CallStatus status;
    private long startTime;
    private long duration;

    public CallType getType() {
        return type;
    }

    public void setType(CallType type) {
        this.type = type;
    }

    public CallStatus getStatus() {
        return status;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}

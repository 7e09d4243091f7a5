package cn.rongcloud.rce.lib.calllog;

import java.util.List;

/**
 * An entry of the call log: the calls among one set of participants (the user included), with who
 * started the latest and how it went (kept with that call's detail).
 */
public class CallLogInfo {
    private String initiator;
    private List<String> participantIds;
    private CallStatus status;
    private CallLogDetailInfo detail;

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
    }

    public CallStatus getStatus() {
        return status;
    }

    /** The latest call (when read from the log). */
    public CallLogDetailInfo getDetail() {
        return detail;
    }

    public void setDetail(CallLogDetailInfo detail) {
        this.detail = detail;
    }
}

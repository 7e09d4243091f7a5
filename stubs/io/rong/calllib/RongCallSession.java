/* Stand-in for the call library (not served by any registry): a call as this side sees it. The participant list
 * holds every user in the call, this side included; times are milliseconds since the epoch. */
package io.rong.calllib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongCallSession {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final RongCallCommon.CallMediaType mediaType;
    private final String callerUserId;
    private final String inviterUserId;
    private final String selfUserId;
    private final String extra;
    private final List<CallUserProfile> participants = new ArrayList<>();
    private final long startTime = System.currentTimeMillis();
    private long activeTime;
    private long endTime;

    RongCallSession(String callId, Conversation.ConversationType conversationType, String targetId,
                    RongCallCommon.CallMediaType mediaType, String callerUserId, String inviterUserId, String selfUserId,
                    String extra) {
        this.callId = callId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.mediaType = mediaType;
        this.callerUserId = callerUserId;
        this.inviterUserId = inviterUserId;
        this.selfUserId = selfUserId;
        this.extra = extra;
    }

    public String getCallId() {
        return callId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The conversation the call belongs to: the other user of a private call, else the group (or none). */
    public String getTargetId() {
        return targetId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    /** Who invited this side (this side itself when it started the call). */
    public String getInviterUserId() {
        return inviterUserId;
    }

    public String getSelfUserId() {
        return selfUserId;
    }

    public String getExtra() {
        return extra;
    }

    public List<CallUserProfile> getParticipantProfileList() {
        return participants;
    }

    /** When the call started (dialled or received). */
    public long getStartTime() {
        return startTime;
    }

    /** When this side got connected; 0 before. */
    public long getActiveTime() {
        return activeTime;
    }

    /** When a connected call ended; 0 while it runs and for calls that never connected. */
    public long getEndTime() {
        return endTime;
    }

    void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    CallUserProfile profile(String userId) {
        for (CallUserProfile p : participants) {
            if (p.getUserId().equals(userId)) {
                return p;
            }
        }
        return null;
    }

    /** The other users still in the call. */
    List<String> remoteUserIds() {
        List<String> ids = new ArrayList<>();
        for (CallUserProfile p : participants) {
            if (!p.getUserId().equals(selfUserId)) {
                ids.add(p.getUserId());
            }
        }
        return ids;
    }
}

/* Stand-in for the call library (not served by any registry): the call client. It keeps the current call and
 * carries it through its states by signalling the other sides through the IM client (CallSignalMessage, sent as
 * private messages, taken out of the received messages before the app sees them): dialling, incoming, ringing,
 * connected, users invited, joining and leaving, and the end with a reason. An invitation rings for a minute.
 * It drives no camera, microphone or media server: the media switches only keep their flags. Everything runs
 * on the main thread; listeners are called there. */
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Received signals never reach the app: the static block registers the signal type and installs a
 * receive interceptor that swallows each CallSignalMessage and hands it to onSignal on the single
 * instance, while outgoing signals go through the Signalling given to the constructor (the IM
 * client by default). Only one session is held at a time; every ring timer is posted to one
 * main-thread handler, and end() clears the session and cancels all of them at once. A timer that
 * still fires checks current(callId) before acting, so it cannot touch a later call.
 */
public class RongCallClient {
    /** How long an invitation rings before it counts as unanswered. */
    static final long RING_TIMEOUT_MS = 60000;

    /** How the signals go out; the received ones come in through onSignal. */
    interface Signalling {
        String selfUserId();

        /** Sends the signal to that user; onFailure runs on the main thread when it can't be sent. */
        void send(String userId, CallSignalMessage signal, Runnable onFailure);
    }

    private static final RongCallClient INSTANCE = new RongCallClient(new ImSignalling());
    private static String engineCmp;
    private static String engineSniffer;

    static {
        RongIMClient.registerMessageType(CallSignalMessage.class);
        RongIMClient.addReceiveInterceptor((message, left) -> {
            if (!(message.getContent() instanceof CallSignalMessage)) {
                return false;
            }
            INSTANCE.onSignal(message.getSenderUserId(), (CallSignalMessage) message.getContent(), message.getSentTime());
            return true;
        });
    }

    private final Signalling signalling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRongCallListener callListener;
    private IRongReceivedCallListener receivedCallListener;
    private RongCallSession session;
    private boolean localAudioEnabled = true;
    private boolean speakerphoneEnabled;

    RongCallClient(Signalling signalling) {
        this.signalling = signalling;
    }

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the media servers' addresses; no media goes through this stand-in. */
    public static void setEngineServerInfo(String cmp, String sniffer) {
        engineCmp = cmp;
        engineSniffer = sniffer;
    }

    public void setVoIPCallListener(IRongCallListener listener) {
        callListener = listener;
    }

    public void setReceivedCallListener(IRongReceivedCallListener listener) {
        receivedCallListener = listener;
    }

    /** The current call, or null. */
    public RongCallSession getCallSession() {
        return session;
    }

    /**
     * Calls those users (this side is left out of the list) and answers the call id; null when a call is going
     * on, this side is not signed in to the IM server, or nobody is left to call.
     */
    public String startCall(Conversation.ConversationType conversationType, String targetId, List<String> userIds,
                            RongCallCommon.CallMediaType mediaType, String extra) {
        String self = signalling.selfUserId();
        if (session != null || self == null) {
            return null;
        }
        RongCallSession s = new RongCallSession(UUID.randomUUID().toString(), conversationType, targetId, mediaType,
                self, self, self, extra);
        s.getParticipantProfileList().add(new CallUserProfile(self, mediaType, RongCallCommon.CallStatus.OUTGOING));
        for (String id : userIds) {
            if (s.profile(id) == null) {
                s.getParticipantProfileList().add(new CallUserProfile(id, mediaType, RongCallCommon.CallStatus.INCOMING));
            }
        }
        if (s.remoteUserIds().isEmpty()) {
            return null;
        }
        session = s;
        localAudioEnabled = true;
        speakerphoneEnabled = mediaType == RongCallCommon.CallMediaType.VIDEO;
        if (callListener != null) {
            callListener.onCallOutgoing(s, null);
        }
        for (String id : s.remoteUserIds()) {
            invite(id);
        }
        return s.getCallId();
    }

    /** Answers the incoming call: this side is connected and the others are told. */
    public void acceptCall(String callId) {
        if (!current(callId) || session.getActiveTime() > 0) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        for (String id : session.remoteUserIds()) {
            send(id, signal(CallSignalMessage.ACCEPT));
        }
        connect();
    }

    /** Leaves the call: cancels it before anyone answered, rejects it while it rings, else hangs up. */
    public void hangUpCall(String callId) {
        if (!current(callId)) {
            return;
        }
        String self = session.getSelfUserId();
        RongCallCommon.CallDisconnectedReason reason = session.getActiveTime() > 0 ? RongCallCommon.CallDisconnectedReason.HANGUP
                : self.equals(session.getInviterUserId()) ? RongCallCommon.CallDisconnectedReason.CANCEL
                : RongCallCommon.CallDisconnectedReason.REJECT;
        CallSignalMessage leave = signal(CallSignalMessage.LEAVE);
        leave.reason = reason.name().toLowerCase(Locale.US);
        for (String id : session.remoteUserIds()) {
            send(id, leave);
        }
        end(reason);
    }

    /** Invites more users into the current call; the others in it are told. */
    public void addParticipants(String callId, List<String> userIds) {
        if (!current(callId)) {
            return;
        }
        CallSignalMessage told = signal(CallSignalMessage.INVITED);
        List<String> others = session.remoteUserIds();
        for (String id : userIds) {
            if (session.profile(id) == null) {
                session.getParticipantProfileList().add(new CallUserProfile(id, session.getMediaType(), RongCallCommon.CallStatus.INCOMING));
                told.userIds.add(id);
            }
        }
        if (told.userIds.isEmpty()) {
            return;
        }
        for (String id : others) {
            send(id, told);
        }
        for (String id : told.userIds) {
            invite(id);
            if (callListener != null) {
                callListener.onRemoteUserInvited(id, session.getMediaType());
            }
        }
    }

    public void setEnableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    /** A signal from another user; sentTime is when the server took it. */
    void onSignal(String from, CallSignalMessage s, long sentTime) {
        if (from == null || from.equals(signalling.selfUserId())) {
            return;
        }
        if (CallSignalMessage.INVITE.equals(s.kind)) {
            onInvite(from, s, sentTime);
            return;
        }
        if (!current(s.callId)) {
            return;
        }
        CallUserProfile p = session.profile(from);
        switch (s.kind) {
            case CallSignalMessage.RINGING:
                if (p != null && p.getCallStatus() == RongCallCommon.CallStatus.INCOMING) {
                    p.setCallStatus(RongCallCommon.CallStatus.RINGING);
                }
                if (callListener != null) {
                    callListener.onRemoteUserRinging(from);
                }
                break;
            case CallSignalMessage.ACCEPT:
                if (p == null) {
                    p = new CallUserProfile(from, session.getMediaType(), RongCallCommon.CallStatus.CONNECTED);
                    session.getParticipantProfileList().add(p);
                }
                p.setCallStatus(RongCallCommon.CallStatus.CONNECTED);
                if (callListener != null) {
                    callListener.onRemoteUserJoined(from, session.getMediaType(), null);
                }
                if (session.profile(session.getSelfUserId()).getCallStatus() == RongCallCommon.CallStatus.OUTGOING) {
                    connect();
                }
                break;
            case CallSignalMessage.INVITED:
                for (String id : s.userIds) {
                    if (session.profile(id) == null) {
                        session.getParticipantProfileList().add(new CallUserProfile(id, session.getMediaType(), RongCallCommon.CallStatus.INCOMING));
                        if (callListener != null) {
                            callListener.onRemoteUserInvited(id, session.getMediaType());
                        }
                    }
                }
                break;
            case CallSignalMessage.LEAVE:
                onLeave(from, s);
                break;
            default:
                break;
        }
    }

    private void onInvite(String from, CallSignalMessage s, long sentTime) {
        if (session != null) {
            if (!session.getCallId().equals(s.callId)) {
                CallSignalMessage busy = new CallSignalMessage(CallSignalMessage.LEAVE, s.callId);
                busy.reason = "busy";
                signalling.send(from, busy, () -> { });
            }
            return;
        }
        if (System.currentTimeMillis() - sentTime > RING_TIMEOUT_MS) {
            return;
        }
        String self = signalling.selfUserId();
        RongCallCommon.CallMediaType mediaType;
        Conversation.ConversationType type;
        try {
            mediaType = RongCallCommon.CallMediaType.valueOf(s.mediaType);
            type = Conversation.ConversationType.valueOf(s.conversationType);
        } catch (IllegalArgumentException | NullPointerException e) {
            return;
        }
        RongCallSession in = new RongCallSession(s.callId, type, type == Conversation.ConversationType.PRIVATE ? from : s.targetId,
                mediaType, s.callerId, from, self, s.extra);
        List<String> ids = new ArrayList<>(s.userIds);
        ids.add(from);
        ids.add(self);
        for (String id : ids) {
            if (in.profile(id) == null) {
                boolean connected = !id.equals(self) && (id.equals(from) || s.connectedIds.contains(id));
                in.getParticipantProfileList().add(new CallUserProfile(id, mediaType,
                        connected ? RongCallCommon.CallStatus.CONNECTED : RongCallCommon.CallStatus.INCOMING));
            }
        }
        session = in;
        localAudioEnabled = true;
        speakerphoneEnabled = mediaType == RongCallCommon.CallMediaType.VIDEO;
        send(from, signal(CallSignalMessage.RINGING));
        final String callId = s.callId;
        handler.postDelayed(() -> {
            if (current(callId) && session.getActiveTime() == 0) {
                CallSignalMessage leave = signal(CallSignalMessage.LEAVE);
                leave.reason = "no_response";
                for (String id : session.remoteUserIds()) {
                    send(id, leave);
                }
                end(RongCallCommon.CallDisconnectedReason.NO_RESPONSE);
            }
        }, RING_TIMEOUT_MS);
        if (receivedCallListener != null) {
            receivedCallListener.onReceivedCall(in);
        }
    }

    /** The sender left, or (userIds given) the sender tells that those users left. */
    private void onLeave(String from, CallSignalMessage s) {
        List<String> gone = s.userIds.isEmpty() ? Collections.singletonList(from) : s.userIds;
        if (gone.contains(session.getSelfUserId())) {
            end(RongCallCommon.CallDisconnectedReason.NO_RESPONSE);
            return;
        }
        RongCallCommon.CallDisconnectedReason reason = remoteReason(s.reason);
        boolean inviterGone = session.getActiveTime() == 0 && gone.contains(session.getInviterUserId());
        for (String id : gone) {
            removeParticipant(id, reason);
        }
        if (inviterGone) {
            end("no_response".equals(s.reason) ? RongCallCommon.CallDisconnectedReason.NO_RESPONSE : reason);
        } else if (session.remoteUserIds().isEmpty()) {
            end(reason);
        }
    }

    private static RongCallCommon.CallDisconnectedReason remoteReason(String reason) {
        switch (String.valueOf(reason)) {
            case "cancel":
                return RongCallCommon.CallDisconnectedReason.REMOTE_CANCEL;
            case "reject":
                return RongCallCommon.CallDisconnectedReason.REMOTE_REJECT;
            case "busy":
                return RongCallCommon.CallDisconnectedReason.REMOTE_BUSY_LINE;
            case "no_response":
                return RongCallCommon.CallDisconnectedReason.REMOTE_NO_RESPONSE;
            default:
                return RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP;
        }
    }

    /** Sends the invitation and, after the ring time, gives the user up if still unanswered (telling everyone). */
    private void invite(final String userId) {
        CallSignalMessage s = signal(CallSignalMessage.INVITE);
        s.conversationType = session.getConversationType().name();
        s.targetId = session.getTargetId();
        s.mediaType = session.getMediaType().name();
        s.callerId = session.getCallerUserId();
        s.extra = session.getExtra();
        for (CallUserProfile p : session.getParticipantProfileList()) {
            s.userIds.add(p.getUserId());
            if (p.getCallStatus() == RongCallCommon.CallStatus.CONNECTED || p.getUserId().equals(session.getSelfUserId())) {
                s.connectedIds.add(p.getUserId());
            }
        }
        send(userId, s);
        final String callId = session.getCallId();
        handler.postDelayed(() -> {
            CallUserProfile p = current(callId) ? session.profile(userId) : null;
            if (p != null && p.getCallStatus() != RongCallCommon.CallStatus.CONNECTED) {
                CallSignalMessage leave = signal(CallSignalMessage.LEAVE);
                leave.reason = "no_response";
                leave.userIds.add(userId);
                for (String id : session.remoteUserIds()) {
                    send(id, leave);
                }
                removeParticipant(userId, RongCallCommon.CallDisconnectedReason.REMOTE_NO_RESPONSE);
                if (session.remoteUserIds().isEmpty()) {
                    end(RongCallCommon.CallDisconnectedReason.REMOTE_NO_RESPONSE);
                }
            }
        }, RING_TIMEOUT_MS);
    }

    /** A signal to that user; one that can't be sent takes the user out of the call. */
    private void send(final String userId, final CallSignalMessage s) {
        signalling.send(userId, s, () -> {
            if (current(s.callId) && session.profile(userId) != null) {
                removeParticipant(userId, RongCallCommon.CallDisconnectedReason.NETWORK_ERROR);
                if (session.remoteUserIds().isEmpty()) {
                    end(RongCallCommon.CallDisconnectedReason.NETWORK_ERROR);
                }
            }
        });
    }

    private CallSignalMessage signal(String kind) {
        return new CallSignalMessage(kind, session.getCallId());
    }

    private boolean current(String callId) {
        return session != null && session.getCallId().equals(callId);
    }

    private void connect() {
        session.profile(session.getSelfUserId()).setCallStatus(RongCallCommon.CallStatus.CONNECTED);
        session.setActiveTime(System.currentTimeMillis());
        if (callListener != null) {
            callListener.onCallConnected(session, null);
        }
    }

    private void removeParticipant(String userId, RongCallCommon.CallDisconnectedReason reason) {
        CallUserProfile p = session.profile(userId);
        if (p != null && !userId.equals(session.getSelfUserId())) {
            session.getParticipantProfileList().remove(p);
            if (callListener != null) {
                callListener.onRemoteUserLeft(userId, reason);
            }
        }
    }

    private void end(RongCallCommon.CallDisconnectedReason reason) {
        RongCallSession ended = session;
        session = null;
        handler.removeCallbacksAndMessages(null);
        if (ended.getActiveTime() > 0) {
            ended.setEndTime(System.currentTimeMillis());
        }
        if (callListener != null) {
            callListener.onCallDisconnected(ended, reason);
        }
    }

    /** The signals go as private messages through the signed-in IM client. */
    private static final class ImSignalling implements Signalling {
        @Override
        public String selfUserId() {
            return RongIMClient.getInstance().getCurrentUserId();
        }

        @Override
        public void send(String userId, CallSignalMessage signal, final Runnable onFailure) {
            RongIMClient.getInstance().sendMessage(Message.obtain(userId, Conversation.ConversationType.PRIVATE, signal), null, null,
                    new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            onFailure.run();
                        }
                    });
        }
    }
}

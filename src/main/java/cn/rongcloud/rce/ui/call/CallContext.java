/*
 * Connects the app to the call libraries and records a call log entry when a call with a session
 * disconnects. init registers three things: a conference listener that opens the conference
 * screen, a group member provider, and a handler that picks added members and tracks participants.
 * Participant ids build up in the static participants list from invites, connection and
 * disconnection. The list is cleared after each log entry is inserted. init must run before any
 * callback fires, because the list is created there.
 */
package cn.rongcloud.rce.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;

import cn.rongcloud.rce.lib.CallLogTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.calllog.CallLogDetailInfo;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.ConferenceCallReceivedType;
import cn.rongcloud.rce.lib.conference.IConferenceCallReceivedListener;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.call.conference.ConferenceAction;
import cn.rongcloud.rce.ui.call.conference.ConferenceCallActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.callkit.RongCallCustomerHandlerListener;
import io.rong.callkit.RongCallKit;
import io.rong.calllib.CallUserProfile;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CallContext {
    /**
     * Request code that ties the picker launched in addMember to the check in
     * handleActivityResult.
     */
    private static final int ADD_MEMBER = 120;
    /**
     * Unique user ids for the current call, shared by all callbacks. It is null until init runs
     * and is emptied after each log write.
     */
    private static List<String> participants;

    /**
     * Each call creates a new list, so any participants collected so far are discarded. The
     * context is captured for later use when starting the conference screen.
     */
    public static void init(final Context context) {
        participants = new ArrayList<>();
        ConferenceCallClient.getInstance().setConferenceCallReceivedListener(new IConferenceCallReceivedListener() {
            @Override
            public void onConferenceCallReceived(ConferenceCallReceivedType type, ConferenceCallInfo info) {
                // A RECEIVED type maps to the acceptor action; every other type maps to
                // received-resume.
                handleReceivedConferenceCall(context, type.equals(ConferenceCallReceivedType.RECEIVED) ? ConferenceAction.ACTION_CONFERENCE_ACCEPTOR : ConferenceAction.ACTION_CONFERENCE_RECEIVED_RESUME, info);
            }

        });
        RongCallKit.setGroupMemberProvider(new RongCallKit.GroupMembersProvider() {
            @Override
            public ArrayList<String> getMemberList(String groupId, final RongCallKit.OnGroupMembersResult result) {
                // The member fetch is asynchronous, and the ids reach the library only through
                // result.onGotMemberList on the UI thread.
                GroupTask.getInstance().getGroupMemberList(groupId, new SimpleResultCallback<List<GroupMemberInfo>>() {

                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> data) {
                        ArrayList<String> memberList = new ArrayList<>();
                        for (GroupMemberInfo groupMemberInfo : data) {
                            memberList.add(groupMemberInfo.getMemberId());
                        }
                        result.onGotMemberList(memberList);
                    }
                });
                // Nothing is returned synchronously; the member list arrives only through the
                // callback above.
                return null;
            }
        });
        RongCallKit.setCustomerHandlerListener(new RongCallCustomerHandlerListener() {
            @Override
            public List<String> handleActivityResult(int requestCode, int resultCode, Intent data) {
                // Only results for ADD_MEMBER that carry data can yield ids; a missing extra or
                // any other request gives null.
                if (requestCode == ADD_MEMBER && data != null) {
                    ArrayList<String> ids = data.getStringArrayListExtra("selectedContacts");
                    if (ids != null)
                        return ids;
                }
                return null;

            }

            @Override
            public void addMember(Context context, ArrayList<String> data) {
                // The context must be an Activity or the cast throws. The current member ids are
                // passed in and the picker is capped at 16.
                SimpleContactMultiPickActivity.startPickForResult((Activity) context, ADD_MEMBER, null,
                        data, CallConst.CONFERENCE_MAX_PERSON, PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE,
                        null);
            }

            @Override
            public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
                // The contains check keeps ids unique, so an id invited twice is stored once.
                if (!participants.contains(userId)) {
                    participants.add(userId);
                }
            }

            @Override
            public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
                collectParticipants(callSession);
            }


            @Override
            public void onCallDisconnected(RongCallSession callProfile, RongCallCommon.CallDisconnectedReason reason) {
                if (callProfile == null) {
                    return;
                }
                // If no invite or connection filled the list, for example a call that never
                // connected, it is filled from the session so the log still names people.
                if (participants.size() == 0) {
                    collectParticipants(callProfile);
                }
                CallLogInfo callLog = new CallLogInfo();
                callLog.setInitiator(callProfile.getCallerUserId());
                // The list is copied because participants is cleared at the end of this method.
                callLog.setParticipantIds(new ArrayList<>(participants));
                // The same status goes on both the log and its detail.
                CallStatus callStatus = getCallStatus(callProfile, reason);
                callLog.setStatus(callStatus);
                CallLogDetailInfo callLogDetail = new CallLogDetailInfo();
                callLogDetail.setType(getCallType(callProfile));
                callLogDetail.setStatus(callStatus);
                callLogDetail.setStartTime(callProfile.getStartTime());
                // Duration is set only when an end time exists. For example, start 1000 and end
                // 61000 give 60000; an end time of 0 leaves it unset.
                if (callProfile.getEndTime() > 0)
                    callLogDetail.setDuration(callProfile.getEndTime() - callProfile.getStartTime());
                CallLogTask.getInstance().insertCallLog(callLog, callLogDetail);
                // Clearing here makes the next call start from an empty list.
                participants.clear();

            }
        });
    }

    /**
     * Merges ids from the participant profiles, then the caller, inviter, self and target,
     * skipping empty ids and ids already present.
     */
    private static void collectParticipants(RongCallSession callProfile) {
        if (callProfile == null) {
            return;
        }
        for (CallUserProfile userProfile : callProfile.getParticipantProfileList()) {
            if (!participants.contains(userProfile.getUserId())) {
                participants.add(userProfile.getUserId());
            }
        }
        if (!TextUtils.isEmpty(callProfile.getCallerUserId()) && !participants.contains(callProfile.getCallerUserId())) {
            participants.add(callProfile.getCallerUserId());
        }
        if (!TextUtils.isEmpty(callProfile.getInviterUserId()) && !participants.contains(callProfile.getInviterUserId())) {
            participants.add(callProfile.getInviterUserId());
        }

        if (!TextUtils.isEmpty(callProfile.getSelfUserId()) && !participants.contains(callProfile.getSelfUserId())) {
            participants.add(callProfile.getSelfUserId());
        }

        // The target id counts as a participant only when the conversation is neither a group nor
        // a discussion.
        if (!TextUtils.isEmpty(callProfile.getTargetId()) && !participants.contains(callProfile.getTargetId()) && !callProfile.getConversationType().equals(Conversation.ConversationType.GROUP) && !callProfile.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
            participants.add(callProfile.getTargetId());
        }
    }

    private static CallStatus getCallStatus(RongCallSession callProfile, RongCallCommon.CallDisconnectedReason reason) {
        // Self as caller means OUTGOING, which stays unchanged. An incoming call ended by reject
        // becomes REJECTED, and one ended by no response or remote cancel becomes
        // MISSED.
        CallStatus callStatus = callProfile.getSelfUserId().equals(callProfile.getCallerUserId()) ? CallStatus.OUTGOING : CallStatus.INCOMING;
        // For example, self "a" with caller "b" gives INCOMING; a REJECT reason then yields
        // REJECTED, and NO_RESPONSE yields MISSED.
        if (callStatus.equals(CallStatus.INCOMING) && reason.equals(RongCallCommon.CallDisconnectedReason.REJECT)) {
            callStatus = CallStatus.REJECTED;
        } else if (callStatus.equals(CallStatus.INCOMING) && (reason.equals(RongCallCommon.CallDisconnectedReason.NO_RESPONSE) || reason.equals(RongCallCommon.CallDisconnectedReason.REMOTE_CANCEL))) {
            callStatus = CallStatus.MISSED;
        }
        return callStatus;
    }

    private static CallType getCallType(RongCallSession callProfile) {
        CallType callType;
        // More than two collected ids marks a conference: three ids on an audio call give
        // CONFERENCE_AUDIO, two give AUDIO. This relies on participants being filled before the
        // call is made.
        if (callProfile.getMediaType().equals(RongCallCommon.CallMediaType.AUDIO))
            callType = participants.size() > 2 ? CallType.CONFERENCE_AUDIO : CallType.AUDIO;
        else
            callType = participants.size() > 2 ? CallType.CONFERENCE_VIDEO : CallType.VIDEO;
        return callType;
    }

    /**
     * Starts the conference screen with the initiator as host, the internal and external member
     * status lists, and the action value.
     */
    private static void handleReceivedConferenceCall(Context context, ConferenceAction action, ConferenceCallInfo info) {
        String callerId = info.getInitiator();
        Intent intent = new Intent(context, ConferenceCallActivity.class);
        intent.putExtra(Const.HOST_ID, callerId);
        intent.putParcelableArrayListExtra(Const.CONFERENCE_INTERNAL_MEMBERS_STATUS, info.getParticipantStatusList());
        intent.putParcelableArrayListExtra(Const.CONFERENCE_EXTERNAL_MEMBERS_STATUS, info.getExternalParticipantStatusList());
        intent.putExtra(Const.CONFERENCE_ACTION, action.getValue());
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}

/* Stand-in for the call kit (not served by any registry): opens the call screen for a call this user starts or
 * receives, and hands the call client's events to that screen and to the app's handler. */
package io.rong.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import java.util.ArrayList;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class RongCallKit {
    static final String ACTION_SINGLE_AUDIO = "io.rong.intent.action.voip.SINGLEAUDIO";
    static final String ACTION_SINGLE_VIDEO = "io.rong.intent.action.voip.SINGLEVIDEO";
    static final String ACTION_MULTI_AUDIO = "io.rong.intent.action.voip.MULTIAUDIO";
    static final String ACTION_MULTI_VIDEO = "io.rong.intent.action.voip.MULTIVIDEO";
    static final String EXTRA_CALL_ACTION = "callAction";
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_CONVERSATION_TYPE = "conversationType";
    static final String EXTRA_INVITED_USERS = "invitedUsers";

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    /** Answers a group's member ids, at once or later through result (then returning null). */
    public interface GroupMembersProvider {
        ArrayList<String> getMemberList(String groupId, OnGroupMembersResult result);
    }

    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> memberList);
    }

    private static GroupMembersProvider groupMembersProvider;
    private static RongCallCustomerHandlerListener customerHandlerListener;
    /** The open call screen, or null. */
    private static IRongCallListener screen;

    static {
        RongCallClient.getInstance().setVoIPCallListener(new Forwarder());
        RongCallClient.getInstance().setReceivedCallListener(session -> {
            Context context = application();
            if (context != null) {
                boolean single = session.getParticipantProfileList().size() <= 2;
                boolean video = session.getMediaType() == RongCallCommon.CallMediaType.VIDEO;
                Intent intent = new Intent(single ? (video ? ACTION_SINGLE_VIDEO : ACTION_SINGLE_AUDIO) : (video ? ACTION_MULTI_VIDEO : ACTION_MULTI_AUDIO));
                intent.setClass(context, VoIPCallActivity.class);
                intent.putExtra(EXTRA_CALL_ACTION, RongCallAction.ACTION_INCOMING_CALL.getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public static void setCustomerHandlerListener(RongCallCustomerHandlerListener listener) {
        customerHandlerListener = listener;
    }

    /** Opens the call screen, which calls that user. */
    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        Intent intent = new Intent(mediaType == CallMediaType.CALL_MEDIA_TYPE_VIDEO ? ACTION_SINGLE_VIDEO : ACTION_SINGLE_AUDIO);
        intent.putExtra(EXTRA_CONVERSATION_TYPE, "private");
        intent.putExtra(EXTRA_TARGET_ID, targetId);
        start(context, intent);
    }

    /** Opens the call screen, which calls those users together. */
    public static void startMultiCall(Context context, ArrayList<String> userIds, CallMediaType mediaType) {
        Intent intent = new Intent(mediaType == CallMediaType.CALL_MEDIA_TYPE_VIDEO ? ACTION_MULTI_VIDEO : ACTION_MULTI_AUDIO);
        intent.putExtra(EXTRA_CONVERSATION_TYPE, "none");
        intent.putStringArrayListExtra(EXTRA_INVITED_USERS, userIds);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        intent.setClass(context, VoIPCallActivity.class);
        intent.putExtra(EXTRA_CALL_ACTION, RongCallAction.ACTION_OUTGOING_CALL.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static GroupMembersProvider getGroupMembersProvider() {
        return groupMembersProvider;
    }

    static RongCallCustomerHandlerListener getCustomerHandlerListener() {
        return customerHandlerListener;
    }

    static void setScreen(IRongCallListener listener) {
        screen = listener;
    }

    static IRongCallListener getScreen() {
        return screen;
    }

    /** The running application (an incoming call comes with no context of its own). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The call client's events, to the open screen and to the app's handler. */
    private static final class Forwarder implements IRongCallListener {
        @Override
        public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
            if (screen != null) {
                screen.onCallOutgoing(callSession, localVideo);
            }
        }

        @Override
        public void onRemoteUserRinging(String userId) {
            if (screen != null) {
                screen.onRemoteUserRinging(userId);
            }
        }

        @Override
        public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
            if (customerHandlerListener != null) {
                customerHandlerListener.onRemoteUserInvited(userId, mediaType);
            }
            if (screen != null) {
                screen.onRemoteUserInvited(userId, mediaType);
            }
        }

        @Override
        public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo) {
            if (screen != null) {
                screen.onRemoteUserJoined(userId, mediaType, remoteVideo);
            }
        }

        @Override
        public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {
            if (screen != null) {
                screen.onRemoteUserLeft(userId, reason);
            }
        }

        @Override
        public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
            if (customerHandlerListener != null) {
                customerHandlerListener.onCallConnected(callSession, localVideo);
            }
            if (screen != null) {
                screen.onCallConnected(callSession, localVideo);
            }
        }

        @Override
        public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
            if (customerHandlerListener != null) {
                customerHandlerListener.onCallDisconnected(callSession, reason);
            }
            if (screen != null) {
                screen.onCallDisconnected(callSession, reason);
            }
        }
    }
}

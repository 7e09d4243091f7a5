/* Stand-in for the call kit (not served by any registry): the call screen. It starts the call it is opened for
 * (one user, several users, or a group's members) or shows the incoming one, and offers answering, hanging up,
 * mute, speaker and (in calls of several) adding users through the app's handler. It shows who is in the call
 * (by the names the UI kit knows) and its state; there is no video. */
package io.rong.callkit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.rong.calllib.CallUserProfile;
import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class VoIPCallActivity extends BaseNoActionBarActivity implements IRongCallListener, View.OnClickListener {
    private final RongCallClient client = RongCallClient.getInstance();
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };
    private TextView users;
    private TextView state;
    private TextView accept;
    private TextView mute;
    private TextView speaker;
    private TextView addMember;
    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_voip_activity_call);
        users = (TextView) findViewById(R.id.rc_voip_users);
        state = (TextView) findViewById(R.id.rc_voip_state);
        accept = (TextView) findViewById(R.id.rc_voip_accept);
        mute = (TextView) findViewById(R.id.rc_voip_mute);
        speaker = (TextView) findViewById(R.id.rc_voip_speaker);
        addMember = (TextView) findViewById(R.id.rc_voip_add_member);
        for (View v : new View[]{accept, mute, speaker, addMember, findViewById(R.id.rc_voip_hang_up)}) {
            v.setOnClickListener(this);
        }
        RongCallKit.setScreen(this);
        Intent intent = getIntent();
        if (RongCallAction.ACTION_OUTGOING_CALL.getName().equals(intent.getStringExtra(RongCallKit.EXTRA_CALL_ACTION))) {
            startOutgoing(intent);
        } else if (client.getCallSession() != null) {
            callId = client.getCallSession().getCallId();
        } else {
            finish();
        }
        refresh();
    }

    private void startOutgoing(Intent intent) {
        RongCallSession current = client.getCallSession();
        if (current != null) {
            Toast.makeText(this, current.getMediaType() == RongCallCommon.CallMediaType.AUDIO
                    ? R.string.rc_voip_call_audio_start_fail : R.string.rc_voip_call_video_start_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        final RongCallCommon.CallMediaType mediaType = String.valueOf(intent.getAction()).endsWith("VIDEO")
                ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO;
        final Conversation.ConversationType type = conversationType(intent.getStringExtra(RongCallKit.EXTRA_CONVERSATION_TYPE));
        final String targetId = intent.getStringExtra(RongCallKit.EXTRA_TARGET_ID);
        List<String> ids = intent.getStringArrayListExtra(RongCallKit.EXTRA_INVITED_USERS);
        RongCallKit.GroupMembersProvider provider = RongCallKit.getGroupMembersProvider();
        if (ids == null && type == Conversation.ConversationType.GROUP && provider != null) {
            ids = provider.getMemberList(targetId, memberList -> call(type, targetId, memberList, mediaType));
            if (ids == null) {
                return;
            }
        }
        call(type, targetId, ids != null ? ids : Collections.singletonList(targetId), mediaType);
    }

    private void call(Conversation.ConversationType type, String targetId, List<String> ids, RongCallCommon.CallMediaType mediaType) {
        if (isFinishing() || callId != null) {
            return;
        }
        callId = client.startCall(type, targetId, ids != null ? ids : new ArrayList<String>(), mediaType, null);
        if (callId == null) {
            Toast.makeText(this, R.string.rc_voip_call_network_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private static Conversation.ConversationType conversationType(String name) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return Conversation.ConversationType.PRIVATE;
    }

    /** The call, while it is the one of this screen. */
    private RongCallSession session() {
        RongCallSession s = client.getCallSession();
        return s != null && s.getCallId().equals(callId) ? s : null;
    }

    private ArrayList<String> others(RongCallSession s) {
        ArrayList<String> ids = new ArrayList<>();
        for (CallUserProfile p : s.getParticipantProfileList()) {
            if (!p.getUserId().equals(s.getSelfUserId())) {
                ids.add(p.getUserId());
            }
        }
        return ids;
    }

    /** The users' names as the UI kit knows them (the id while it doesn't yet). */
    private static String names(List<String> ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(id);
            names.add(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : id);
        }
        return TextUtils.join("、", names);
    }

    private void refresh() {
        RongCallSession s = session();
        boolean active = s != null && s.getActiveTime() > 0;
        boolean incoming = s != null && !active && !s.getSelfUserId().equals(s.getInviterUserId());
        if (s == null) {
            state.setText(callId == null ? R.string.rc_voip_call_waiting : R.string.rc_voip_call_ended);
        } else if (active) {
            long seconds = (System.currentTimeMillis() - s.getActiveTime()) / 1000;
            state.setText(getString(R.string.rc_voip_call_connected, String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
        } else if (incoming) {
            state.setText(s.getMediaType() == RongCallCommon.CallMediaType.AUDIO ? R.string.rc_voip_call_incoming_audio : R.string.rc_voip_call_incoming_video);
        } else {
            state.setText(R.string.rc_voip_call_waiting);
        }
        users.setText(s != null ? names(others(s)) : "");
        accept.setVisibility(incoming ? View.VISIBLE : View.GONE);
        mute.setVisibility(active ? View.VISIBLE : View.GONE);
        mute.setText(client.isLocalAudioEnabled() ? R.string.rc_voip_mute : R.string.rc_voip_unmute);
        speaker.setVisibility(s != null ? View.VISIBLE : View.GONE);
        speaker.setText(client.isSpeakerphoneEnabled() ? R.string.rc_voip_speaker_off : R.string.rc_voip_speaker_on);
        addMember.setVisibility(active && s.getConversationType() != Conversation.ConversationType.PRIVATE
                && RongCallKit.getCustomerHandlerListener() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rc_voip_accept) {
            client.acceptCall(callId);
        } else if (id == R.id.rc_voip_hang_up) {
            if (session() != null) {
                client.hangUpCall(callId);
            } else {
                finish();
            }
        } else if (id == R.id.rc_voip_mute) {
            client.setEnableLocalAudio(!client.isLocalAudioEnabled());
        } else if (id == R.id.rc_voip_speaker) {
            client.setEnableSpeakerphone(!client.isSpeakerphoneEnabled());
        } else if (id == R.id.rc_voip_add_member && session() != null && RongCallKit.getCustomerHandlerListener() != null) {
            ArrayList<String> inCall = others(session());
            inCall.add(session().getSelfUserId());
            RongCallKit.getCustomerHandlerListener().addMember(this, inCall);
        }
        refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RongCallCustomerHandlerListener handlerListener = RongCallKit.getCustomerHandlerListener();
        List<String> picked = handlerListener != null ? handlerListener.handleActivityResult(requestCode, resultCode, data) : null;
        if (picked != null && session() != null) {
            client.addParticipants(callId, picked);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RongCallKit.getScreen() == this) {
            RongCallKit.setScreen(null);
        }
        if (isFinishing() && session() != null) {
            client.hangUpCall(callId);
        }
    }

    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
        callId = callSession.getCallId();
        refresh();
    }

    @Override
    public void onRemoteUserRinging(String userId) {
        refresh();
    }

    @Override
    public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
        refresh();
    }

    @Override
    public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView remoteVideo) {
        refresh();
    }

    @Override
    public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {
        refresh();
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        refresh();
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        if (callSession.getCallId().equals(callId)) {
            refresh();
            finish();
        }
    }
}

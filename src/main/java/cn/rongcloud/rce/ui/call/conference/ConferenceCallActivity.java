/*
 * Runs a phone conference screen. onCreate either starts a conference from the intent's member ids
 * and phone contacts or, when joining, shows the host and the statuses the intent carries. From
 * then on the refresh runnable asks the client for the current conference every REFRESH_INTERVAL
 * and feeds each reply through showStatuses into the status adapter. Polling stops when the reply
 * is empty, when the user hangs up or when the screen is destroyed. Polling begins only once
 * statuses are on screen, and the poll and start-success callbacks first check isFinishing so a
 * closing screen does no more work.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallInfo;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallParticipantStatusInfo;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.callkit.BaseNoActionBarActivity;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议: the conference the user started (ACTION_CONFERENCE_INITIATOR: it is started here with
 * the picked members and numbers) or was brought into (the host and the statuses come with the
 * intent). It logs each participant's status as the server reports it, and closes when the user
 * hangs up or the conference ends.
 */
public class ConferenceCallActivity extends BaseNoActionBarActivity implements View.OnClickListener {
    /**
     * Delay before the next poll, in milliseconds. Each poll is posted only after the previous
     * reply arrives, so polls are 3 s plus the request time apart.
     */
    private static final long REFRESH_INTERVAL = 3000L;

    private ConferenceStatusAdapter statusAdapter;
    private TextView stateView;
    private final Handler handler = new Handler();
    /**
     * Polls the current conference and reposts itself on success and on failure alike. One pending
     * post keeps the loop alive until removeCallbacks or finish stops it.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            ConferenceCallClient.getInstance().getCurrentConferenceCall(new SimpleResultCallback<ConferenceCallInfo>() {
                @Override
                public void onSuccessOnUiThread(ConferenceCallInfo info) {
                    if (isFinishing()) {
                        return;
                    }
                    // The client reports no current conference, so the conference has ended and
                    // the screen closes rather than polling again.
                    if (info == null) {
                        Toast.makeText(ConferenceCallActivity.this, R.string.rce_conference_call_ended, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    showStatuses(info.getParticipantStatusList(), info.getExternalParticipantStatusList());
                    handler.postDelayed(refresh, REFRESH_INTERVAL);
                }

                @Override
                public void onFailOnUiThread(RceErrorCode errorCode) {
                    if (isFinishing()) {
                        return;
                    }
                    // A failed query keeps the last statuses on screen and simply tries again
                    // after the interval.
                    handler.postDelayed(refresh, REFRESH_INTERVAL);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_conference_call);
        stateView = (TextView) findViewById(R.id.tv_conference_state);
        findViewById(R.id.tv_conference_hang_up).setOnClickListener(this);
        Intent intent = getIntent();
        // The picked phone contacts go to the adapter as well as to start. The list is null when
        // the intent carries none, and start checks for that.
        ArrayList<PhoneContact> phoneContacts = intent.getParcelableArrayListExtra(Const.ADD_PHONE_CONTACTS);
        statusAdapter = new ConferenceStatusAdapter(this, phoneContacts);
        ((ListView) findViewById(R.id.lv_conference_status)).setAdapter(statusAdapter);

        // An intent without an action reads as NONE and so takes the joining branch below.
        ConferenceAction action = ConferenceAction.valueOf(intent.getIntExtra(Const.CONFERENCE_ACTION, ConferenceAction.NONE.getValue()));
        if (action == ConferenceAction.ACTION_CONFERENCE_INITIATOR) {
            // The initiator is the host, so the current user's id is shown.
            showHost(CacheTask.getInstance().getUserId());
            start(intent.getStringArrayListExtra(Const.ADD_MEMBERS), phoneContacts);
        } else {
            showHost(intent.getStringExtra(Const.HOST_ID));
            List<ConferenceCallParticipantStatusInfo> internals = intent.getParcelableArrayListExtra(Const.CONFERENCE_INTERNAL_MEMBERS_STATUS);
            List<ConferenceCallParticipantStatusInfo> externals = intent.getParcelableArrayListExtra(Const.CONFERENCE_EXTERNAL_MEMBERS_STATUS);
            // The intent's statuses are shown at once, and the first poll follows after the
            // interval.
            showStatuses(internals, externals);
            handler.postDelayed(refresh, REFRESH_INTERVAL);
        }
    }

    /**
     * Starts the conference. Only on success does it show the returned statuses and begin polling;
     * on failure the screen closes.
     */
    private void start(List<String> memberIds, List<PhoneContact> phoneContacts) {
        stateView.setText(R.string.rce_conference_connecting);
        // Numbers keep the contacts' order. With no contacts, an empty number list is sent.
        List<String> numbers = new ArrayList<>();
        if (phoneContacts != null) {
            for (PhoneContact contact : phoneContacts) {
                numbers.add(contact.getPhoneNum());
            }
        }
        // A null member list is sent as an empty one.
        ConferenceCallClient.getInstance().startConferenceCall(memberIds == null ? new ArrayList<String>() : memberIds, numbers,
                new SimpleResultCallback<ConferenceCallInfo>() {
                    @Override
                    public void onSuccessOnUiThread(ConferenceCallInfo info) {
                        if (isFinishing()) {
                            return;
                        }
                        showStatuses(info.getParticipantStatusList(), info.getExternalParticipantStatusList());
                        handler.postDelayed(refresh, REFRESH_INTERVAL);
                    }

                    @Override
                    public void onFailOnUiThread(RceErrorCode errorCode) {
                        Toast.makeText(ConferenceCallActivity.this, R.string.rce_conference_call_start_fail, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Looks up the host's staff record and shows its name and portrait. An empty id leaves the
     * host views as laid out.
     */
    private void showHost(String hostId) {
        final AsyncImageView portrait = (AsyncImageView) findViewById(R.id.iv_conference_host_portrait);
        final TextView name = (TextView) findViewById(R.id.tv_conference_host_name);
        if (TextUtils.isEmpty(hostId)) {
            return;
        }
        UserTask.getInstance().getStaffInfo(hostId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                name.setText(getString(R.string.rce_conference_host, staffInfo.getName()));
                // Without a portrait URL, an avatar is drawn from the user id and name.
                if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                    portrait.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
                } else {
                    portrait.setAvatar(staffInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
                }
            }
        });
    }

    /**
     * Merges staff statuses first, then external ones, skipping null lists. It sets the state text
     * to ongoing on every call.
     */
    private void showStatuses(List<ConferenceCallParticipantStatusInfo> internals, List<ConferenceCallParticipantStatusInfo> externals) {
        stateView.setText(R.string.rce_conference_call_going);
        List<ConferenceCallParticipantStatusInfo> all = new ArrayList<>();
        if (internals != null) {
            all.addAll(internals);
        }
        if (externals != null) {
            all.addAll(externals);
        }
        // The adapter logs a participant's status only when it changed.
        for (ConferenceCallParticipantStatusInfo info : all) {
            statusAdapter.addParticipantStatusInfo(info);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_conference_hang_up) {
            // The poll is stopped before quitting so no refresh is queued while the quit is
            // pending.
            handler.removeCallbacks(refresh);
            ConferenceCallClient.getInstance().quitConferenceCall(new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    finish();
                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    // The server no longer has the user in a conference: it is over anyway.
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll so the runnable does not fire after the screen is gone.
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }
}

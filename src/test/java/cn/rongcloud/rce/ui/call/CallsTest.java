/*
 * Drives calls of the logged-in user s002 through the call kit's screens while the server acts as
 * the other side through CallRoutes.act, then reads back the call log those calls leave. The
 * framework does not launch screens here: each step waits until the app has fired an intent, takes
 * it, and builds the activity from it by hand. So a test must consume every screen intent in the
 * order the app started them. logs asks CallLogTask for the log and blocks until it answers, and
 * the assertions read that list newest first.
 */
package cn.rongcloud.rce.ui.call;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CallLogTask;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.ChatFragment;
import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.callkit.VoIPCallActivity;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import standin.server.CallRoutes;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 张三's (s002) calls with the other side answering through the stand-in server, and the call log they leave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CallsTest extends InChat {
    /**
     * The call client is one shared instance, so any session an earlier test left open is hung up
     * here and each test starts with no call in progress.
     */
    @Before
    public void noCallLeftByAnEarlierTest() {
        RongCallSession left = RongCallClient.getInstance().getCallSession();
        if (left != null) {
            RongCallClient.getInstance().hangUpCall(left.getCallId());
        }
    }

    @Test
    public void voiceCallFromAChatIsAnsweredHungUpAndLogged() throws Exception {
        // The audio call needs the record-audio permission, granted on the shadow application
        // before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The chat's call button shows once its "more" mode is left with the back key.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        // A received message gives the list an item, and setMoreActionState below needs such an
        // item to enter the "more" mode that the back key then leaves.
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"方便通话吗\"}", Collections.singletonList("s002"));
        ListView messages = (ListView) chat.get().findViewById(R.id.rc_list);
        MessageListAdapter shown = (MessageListAdapter) ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter();
        // The delivered message reaches the adapter asynchronously, and item 0 is read right
        // after, so this wait must come first.
        waitUntil(() -> shown.getCount() > 0);
        ChatFragment fragment = (ChatFragment) chat.get().getSupportFragmentManager().getFragments().get(0);
        fragment.setMoreActionState(shown.getItem(0));
        chat.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.get().findViewById(R.id.imgBtn_actionbar_conference_call).performClick();
        // The call button starts the call-opening screen, and its intent lists the other members
        // to call, here only s003.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Arrays.asList("s003"), open.getStringArrayListExtra(Const.ADD_MEMBERS));
        ActivityController<CallOpeningActivity> opening = Robolectric.buildActivity(CallOpeningActivity.class, open).setup();
        opening.get().findViewById(R.id.iv_voip_audio).performClick();
        // Tapping the audio icon makes the app start the call screen with an implicit intent,
        // which callScreen takes and builds; the wait then lasts until the callee's name is bound.
        ActivityController<VoIPCallActivity> call = callScreen();
        waitUntil(() -> text(call.get(), R.id.rc_voip_users).equals("李四"));

        // 李四's phone rings once the invitation reached the server.
        waitUntil(() -> CallRoutes.act(server, "s003", "s002", "ring") != null);
        assertNotNull(CallRoutes.act(server, "s003", "s002", "accept"));
        waitUntil(() -> text(call.get(), R.id.rc_voip_state).startsWith("通话中"));
        // Hanging up finishes the call screen synchronously, which the next line checks without
        // waiting.
        call.get().findViewById(R.id.rc_voip_hang_up).performClick();
        assertTrue(call.get().isFinishing());

        // Entry 0 is the call just ended: the caller s002 is listed before s003, it is OUTGOING,
        // and its duration is positive because it was connected before the hang-up.
        CallLogInfo log = logs().get(0);
        assertEquals(Arrays.asList("s002", "s003"), log.getParticipantIds());
        assertEquals(CallStatus.OUTGOING, log.getStatus());
        assertEquals(CallType.AUDIO, log.getDetail().getType());
        assertTrue(log.getDetail().getDuration() > 0);
        // The controllers are destroyed in the reverse order of their creation.
        call.destroy();
        opening.destroy();
        chat.destroy();
    }

    /**
     * Three incoming calls arrive one after another, and each leaves a log entry. s003's audio
     * call is answered and then ended by the caller. s004's video call is declined with the
     * hang-up button. s005's call is cancelled before anyone touches it. Read newest first, the
     * entries are MISSED, REJECTED (video) and INCOMING (initiator s003). A fourth call from s006
     * is answered and then hung up by s002, and it must still be logged as INCOMING.
     */
    @Test
    public void incomingCallsAreAnsweredRejectedOrMissed() throws Exception {
        // The "audio" action makes s003 call s002, and the app starts the call screen that
        // callScreen waits for.
        CallRoutes.act(server, "s003", "s002", "audio");
        ActivityController<VoIPCallActivity> call = callScreen();
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.rc_voip_accept).getVisibility());
        call.get().findViewById(R.id.rc_voip_accept).performClick();
        // Accepting switches the state text at once, so no wait is needed here.
        assertTrue(text(call.get(), R.id.rc_voip_state).startsWith("通话中"));
        // The caller hangs up on the server, and the screen only finishes once that reaches the
        // client, hence the wait.
        CallRoutes.act(server, "s003", "s002", "hangup");
        waitUntil(() -> call.get().isFinishing());
        call.destroy();

        CallRoutes.act(server, "s004", "s002", "video");
        ActivityController<VoIPCallActivity> rejected = callScreen();
        rejected.get().findViewById(R.id.rc_voip_hang_up).performClick();
        rejected.destroy();

        CallRoutes.act(server, "s005", "s002", "audio");
        // No one answers: the test waits for the session to appear, lets the caller cancel, and
        // waits for the session to clear.
        waitUntil(() -> RongCallClient.getInstance().getCallSession() != null);
        CallRoutes.act(server, "s005", "s002", "cancel");
        waitUntil(() -> RongCallClient.getInstance().getCallSession() == null);
        // The screen this unanswered call started is still queued as a started intent; building
        // and destroying it here makes the next callScreen take s006's screen rather than this
        // one.
        callScreen().destroy();

        List<CallLogInfo> logs = logs();
        assertEquals(CallStatus.MISSED, logs.get(0).getStatus());
        assertEquals(CallStatus.REJECTED, logs.get(1).getStatus());
        assertEquals(CallType.VIDEO, logs.get(1).getDetail().getType());
        assertEquals(CallStatus.INCOMING, logs.get(2).getStatus());
        assertEquals("s003", logs.get(2).getInitiator());

        CallRoutes.act(server, "s006", "s002", "audio");
        ActivityController<VoIPCallActivity> answered = callScreen();
        answered.get().findViewById(R.id.rc_voip_accept).performClick();
        answered.get().findViewById(R.id.rc_voip_hang_up).performClick();
        answered.destroy();
        assertEquals(CallStatus.INCOMING, logs().get(0).getStatus());
    }

    /** The call screen the app started last (an implicit intent goes to the screen taking its action). */
    private static ActivityController<VoIPCallActivity> callScreen() throws Exception {
        // peekNextStartedActivity waits without consuming, and getNextStartedActivity then removes
        // the intent so the next call takes the following screen. setClass makes the implicit
        // intent name the class that buildActivity creates.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VoIPCallActivity.class, started.setClass(RuntimeEnvironment.getApplication(), VoIPCallActivity.class)).setup();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView in that activity, otherwise the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<CallLogInfo> logs() throws Exception {
        // The Result is handed to CallLogTask as its callback, and await blocks until the task
        // answers; its value is the log list.
        Result<List<CallLogInfo>> logs = new Result<>();
        CallLogTask.getInstance().getCallLogs(logs);
        return logs.await().value;
    }
}

/*
 * Drives the group, call-log, conference, password-reset and notification-setting tasks as user
 * s002, who is logged in before every test. Each result is checked through the task APIs and,
 * where useful, in the server's JSON data. Calls go through Result and Answer objects that act as
 * callbacks and are awaited for a value, a yes flag or an error code. The notification test builds
 * SetNotificationActivity with Robolectric and clicks its switch.
 */
package cn.rongcloud.rce.lib;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.lib.calllog.CallLogDetailInfo;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallInfo;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.ui.me.SetNotificationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the group, call, setting and login screens rest on: group mute, join decisions, the call log, a conference,
 * notifications switched off, a reset password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupCallSettingsTest extends WithTasks {
    @Before
    public void setUp() throws Exception {
        // Every test starts logged in, so all task calls run as s002.
        login("zhangsan", "zs123456");
        assertEquals("s002", CacheTask.getInstance().getUserId());
    }

    @Test
    public void muteAllAndDecideJoinRequest() throws Exception {
        Answer mute = new Answer();
        // Answer.await().yes reports the success callback. The mute status is then read back
        // through getGroupInfo instead of being taken from the call.
        GroupTask.getInstance().setGroupMuteStatus("g1", GroupTask.GroupMuteStatus.MUTE_ON, mute);
        assertTrue(mute.await().yes);
        assertEquals(GroupTask.GroupMuteStatus.MUTE_ON, new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo("g1", this);
        }}.await().value.getGroupMuteStatus());

        JsonObject request = new JsonObject();
        request.addProperty("group_id", "g1");
        request.addProperty("requester_id", "s009");
        request.addProperty("status", 0);
        // group_join_requests may be absent from the server data, so the array is created before
        // the pending request, with status 0, is appended.
        if (!server.data.has("group_join_requests")) {
            server.data.add("group_join_requests", new com.google.gson.JsonArray());
        }
        server.data.getAsJsonArray("group_join_requests").add(request);
        List<GroupJoinApprovalInfo> pending = new Result<List<GroupJoinApprovalInfo>>() {{
            GroupTask.getInstance().getGroupJoinApprovalList(this);
        }}.await().value;
        // The request just added is expected to be last in the list.
        assertEquals("s009", pending.get(pending.size() - 1).getRequesterId());

        Answer approve = new Answer();
        GroupTask.getInstance().handleGroupJoinApproval("g1", "s009", true, approve);
        assertTrue(approve.await().yes);
        // Approval must add s009 to g1's members.
        boolean member = false;
        for (GroupMemberInfo info : new Result<List<GroupMemberInfo>>() {{
            GroupTask.getInstance().getGroupMemberList("g1", this);
        }}.await().value) {
            member |= info.getMemberId().equals("s009");
        }
        assertTrue(member);
        // The list is fetched again and the same index is read, which relies on the order staying
        // the same. The request's status must now be APPROVED.
        assertEquals(GroupJoinApprovalInfo.GroupJoinApprovalStatus.APPROVED, new Result<List<GroupJoinApprovalInfo>>() {{
            GroupTask.getInstance().getGroupJoinApprovalList(this);
        }}.await().value.get(pending.size() - 1).getStatus());
    }

    @Test
    public void callLogKeepsOneEntryPerParticipantsNewestFirst() throws Exception {
        // There are three calls but only two participant sets. s002 and s003 appear twice in
        // different orders, so they make one entry, and the later call at 3000 wins.
        log(Arrays.asList("s002", "s003"), CallType.AUDIO, CallStatus.OUTGOING, 1000);
        log(Arrays.asList("s004", "s002"), CallType.VIDEO, CallStatus.MISSED, 2000);
        log(Arrays.asList("s003", "s002"), CallType.VIDEO, CallStatus.INCOMING, 3000);
        List<CallLogInfo> logs = new Result<List<CallLogInfo>>() {{
            CallLogTask.getInstance().getCallLogs(this);
        }}.await().value;
        assertEquals(2, logs.size());
        // The list is newest first. The first entry starts at 3000 and keeps the participant order
        // of its latest call, and the s004 call at 2000 comes second as MISSED.
        assertEquals(Arrays.asList("s003", "s002"), logs.get(0).getParticipantIds());
        assertEquals(3000, logs.get(0).getDetail().getStartTime());
        assertEquals(CallType.VIDEO, logs.get(0).getDetail().getType());
        assertEquals(CallStatus.MISSED, logs.get(1).getStatus());
    }

    /**
     * Builds one log and its detail with the first id as initiator and the same status on both,
     * then inserts them without waiting.
     */
    private static void log(List<String> ids, CallType type, CallStatus status, long start) {
        CallLogInfo callLog = new CallLogInfo();
        callLog.setInitiator(ids.get(0));
        callLog.setParticipantIds(ids);
        callLog.setStatus(status);
        CallLogDetailInfo detail = new CallLogDetailInfo();
        detail.setType(type);
        detail.setStatus(status);
        detail.setStartTime(start);
        CallLogTask.getInstance().insertCallLog(callLog, detail);
    }

    @Test
    public void conferenceStartsAndEndsWhenTheInitiatorQuits() throws Exception {
        ConferenceCallInfo started = new Result<ConferenceCallInfo>() {{
            // One member and one phone number give two participant statuses (initiator s002 and
            // s003) plus one external entry.
            ConferenceCallClient.getInstance().startConferenceCall(Collections.singletonList("s003"),
                    Collections.singletonList("13912345678"), this);
        }}.await().value;
        assertEquals("s002", started.getInitiator());
        assertEquals(2, started.getParticipantStatusList().size());
        assertEquals("13912345678", started.getExternalParticipantStatusList().get(0).getMobileNumber());
        assertTrue(ConferenceCallClient.getInstance().isConferenceCallActive());

        Answer quit = new Answer();
        ConferenceCallClient.getInstance().quitConferenceCall(quit);
        // When the initiator quits the conference ends, so no call is active and the current-call
        // lookup yields null.
        assertTrue(quit.await().yes);
        assertFalse(ConferenceCallClient.getInstance().isConferenceCallActive());
        assertNull(new Result<ConferenceCallInfo>() {{
            ConferenceCallClient.getInstance().getCurrentConferenceCall(this);
        }}.await().value);
    }

    @Test
    public void newPasswordNeedsTheTextedCode() throws Exception {
        Answer sent = new Answer();
        AuthTask.getInstance().sendResetPasswordCode("13800000003", sent);
        assertTrue(sent.await().yes);
        // The real code is read from the server's sms record for the number, so the test does not
        // need to know it in advance.
        String code = server.data.getAsJsonObject("sms").getAsJsonObject("13800000003").get("code").getAsString();

        Answer wrong = new Answer();
        // Picks a wrong code that is sure to differ from the real one: 000000, or 111111 if 000000
        // happens to be the real code.
        AuthTask.getInstance().resetPassword("13800000003", code.equals("000000") ? "111111" : "000000", "newpass1", wrong);
        assertEquals(RceErrorCode.USER_VERIFY_CODE_ERROR, wrong.await().error);

        Answer reset = new Answer();
        AuthTask.getInstance().resetPassword("13800000003", code, "newpass1", reset);
        assertTrue(reset.await().yes);
        // Logging in as s003 with the new password shows that the reset took effect.
        login("lisi", "newpass1");
        assertEquals("s003", CacheTask.getInstance().getUserId());
    }

    @Test
    public void notificationsSwitchedOffAreKeptAsWholeDayQuietHours() throws Exception {
        // Builds the activity and drives it through create, start and resume.
        SetNotificationActivity activity = Robolectric.buildActivity(SetNotificationActivity.class).setup().get();
        android.view.View quietHours = activity.findViewById(cn.rongcloud.rce.R.id.liv_notification_quite_hours);
        // Waits until notifications read as on, so that the click below turns them off.
        waitUntil(() -> new Result<Boolean>() {{
            SettingTask.getInstance().getNeedNotify(this);
        }}.await().value);
        // Clicking the switch turns notifications off, and the wait then polls getNeedNotify until
        // it reports false.
        activity.findViewById(cn.rongcloud.rce.R.id.rce_item_switch).performClick();
        waitUntil(() -> !new Result<Boolean>() {{
            SettingTask.getInstance().getNeedNotify(this);
        }}.await().value);
        // Off is kept as quiet hours starting at 00:00:00, and the quiet-hours item is hidden.
        assertEquals(android.view.View.GONE, quietHours.getVisibility());
        assertEquals("00:00:00", SettingTask.getInstance().getNotificationQuiteHoursStartTime());
    }
}

/*
 * Checks the IM link that login opens. Login must lead to a connect event, and messages, group
 * dismissals and conference invitations made while a user was logged out must reach that user on
 * the next login. tearDown logs out after each test, and the login override clears events and
 * waits for connect, so every test body starts connected. The server side is driven through its
 * HTTP routes, its token records and ImRoutes.deliver. Results are read through IMTask's kit and
 * lib APIs, the task observers and the local database.
 */
package cn.rongcloud.rce.lib;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.rongcloud.rce.lib.calllog.CallLogDetailInfo;
import cn.rongcloud.rce.lib.calllog.CallLogInfo;
import cn.rongcloud.rce.lib.calllog.CallStatus;
import cn.rongcloud.rce.lib.calllog.CallType;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.conference.model.ConferenceCallInfo;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The IM link: AuthTask's login connects IMTask to the IM server (RongIM over RongIMClient) of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMTaskTest extends WithTasks {
    @After
    public void tearDown() throws Exception {
        // Logging out after each test leaves the next one free to log in as any user.
        logout();
    }

    /** Logs in afresh and waits until the IM is connected. */
    @Override
    protected void login(String account, String password) throws Exception {
        // Clearing first means a connect event from an earlier login cannot satisfy the wait
        // below.
        events.clear();
        super.login(account, password);
        waitUntil(() -> events.contains("connect"));
    }

    @Test
    public void signInConnectsTheIm() throws Exception {
        login("zhangsan", "zs123456");
        // The events must be exactly login then connect, in that order.
        assertEquals(Arrays.asList("login", "connect"), events);
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                IMTask.IMKitApi.getCurrentConnectionStatus());
        assertEquals("s002", IMTask.IMKitApi.getCurrentUserId());
    }

    @Test
    public void messageSentByOneUserReachesTheOther() throws Exception {
        login("zhangsan", "zs123456");
        Sent sent = new Sent();
        // Sent is the send callback, and its value is the message as sent. Its UId is later
        // compared with what the receiver reads.
        IMTask.IMKitApi.sendMessage(Message.obtain("s003", Conversation.ConversationType.PRIVATE, TextMessage.obtain("下午开会")),
                null, null, sent);
        assertNull(sent.await().error);
        // The sender logs out so that s003's login waits for its own new connect.
        logout();

        login("lisi", "ls123456");
        AtomicReference<List<Message>> history = new AtomicReference<>();
        // History is polled because the message may arrive after connect. Each pass asks the lib
        // API again, and the wait ends once at least one message is present.
        waitUntil(() -> {
            history.set(IMTaskTest.<List<Message>>askIm(cb -> IMTask.IMLibApi.getHistoryMessages(
                    Conversation.ConversationType.PRIVATE, "s002", -1, 10, cb)));
            return history.get() != null && !history.get().isEmpty();
        });
        Message in = history.get().get(0);
        // The first returned message must carry the sent message's UId, s002 as sender and the
        // same text.
        assertEquals(sent.value.getUId(), in.getUId());
        assertEquals("s002", in.getSenderUserId());
        assertEquals("下午开会", ((TextMessage) in.getContent()).getContent());
        // The screens get the sender's name from UserTask through the kit's user info provider.
        waitUntil(() -> {
            // Polled because the sender's name is filled in asynchronously through the user info
            // provider.
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo("s002");
            return user != null && "张三".equals(user.getName());
        });
    }

    @Test
    public void dismissedGroupReachesGroupTaskObservers() throws Exception {
        login("lisi", "ls123456");
        // s003 dismisses g2, which it manages, and logs out before the observer is added.
        assertTrue(new Answer() {{
            GroupTask.getInstance().deleteGroup("g2", this);
        }}.await().yes);
        logout();

        AtomicReference<GroupNotifyMessage> told = new AtomicReference<>();
        // The observer is registered before the next user logs in, so that the dismissal notice
        // delivered after connect reaches it.
        GroupTask.getInstance().addGroupActionObserver(told::set);
        login("wangwu", "ww123456");
        waitUntil(() -> told.get() != null);
        assertEquals("g2", told.get().getGroupId());
        assertEquals("s003", told.get().getOperatorId());
        // The notice also leaves the group record with status DISMISS.
        assertEquals(GroupTask.GroupStatus.DISMISS, new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo("g2", this);
        }}.await().value.getGroupStatus());
    }

    @Test
    public void callLoggedIsReadBack() throws Exception {
        login("zhangsan", "zs123456");
        CallLogInfo log = new CallLogInfo();
        log.setInitiator("s002");
        log.setParticipantIds(Arrays.asList("s003", "s002"));
        log.setStatus(CallStatus.OUTGOING);
        CallLogDetailInfo detail = new CallLogDetailInfo();
        detail.setType(CallType.VIDEO);
        detail.setStatus(CallStatus.OUTGOING);
        detail.setStartTime(1000);
        detail.setDuration(60000);
        // Both inserts have the same participants and initiator, so the log table keeps one row
        // while both detail rows are kept.
        CallLogTask.getInstance().insertCallLog(log, detail);
        detail.setStatus(CallStatus.MISSED);
        detail.setDuration(0);
        CallLogTask.getInstance().insertCallLog(log, detail);

        // Polled because the inserts land in the background. found requires exactly one log row
        // whose uid has two detail rows.
        String[] row = new String[6];
        waitUntil(() -> {
            Cursor c = TaskManager.getInstance().getDbHelper().getReadableDatabase().rawQuery("SELECT l.uid, l.initiator, "
                    + "l.participant_ids, d.call_type, d.call_status, (SELECT COUNT(*) FROM t_call_log_detail WHERE uid = l.uid) "
                    + "FROM t_call_log l JOIN t_call_log_detail d ON d._id = l.detail_id", null);
            boolean found = c.moveToFirst() && c.getCount() == 1 && c.getInt(5) == 2;
            for (int i = 0; found && i < 6; i++) {
                row[i] = c.getString(i);
            }
            c.close();
            return found;
        });
        // The log uid is the participant ids sorted and comma-joined, while participant_ids keeps
        // the given order as a JSON array.
        assertEquals("s002,s003", row[0]);
        assertEquals("s002", row[1]);
        assertEquals("[\"s003\",\"s002\"]", row[2]);
        // The joined detail is the second insert, so its status is MISSED.
        assertEquals(String.valueOf(CallType.VIDEO.getValue()), row[3]);
        assertEquals(String.valueOf(CallStatus.MISSED.getValue()), row[4]);
    }

    @Test
    public void conferenceReachesTheInvitedAndEnds() throws Exception {
        login("zhangsan", "zs123456");
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add("s003");
        body.add("participant_ids", ids);
        JsonArray numbers = new JsonArray();
        numbers.add("13912345678");
        body.add("phone_numbers", numbers);
        String[] id = new String[1];
        // The conference is created with a raw HTTP post on the background handler rather than
        // through ConferenceCallClient, so the initiator's own client does not become active.
        TaskManager.getInstance().getBackgroundHandler().post(() -> {
            try {
                id[0] = RceHttpClient.post("conferences", body).getAsJsonObject().get("id").getAsString();
            } catch (RceHttpClient.RceException e) {
                // A failed post sets the id to failed, so the wait ends and the test fails later.
                id[0] = "failed";
            }
        });
        waitUntil(() -> id[0] != null);
        assertFalse(ConferenceCallClient.getInstance().isConferenceCallActive());
        // Logging out before the invitee logs in means the invitation can only be received after
        // the invitee connects.
        logout();

        List<ConferenceCallInfo> received = new ArrayList<>();
        // The listener is set before login, so the invitation delivered after connect is caught.
        ConferenceCallClient.getInstance().setConferenceCallReceivedListener((type, info) -> received.add(info));
        login("lisi", "ls123456");
        waitUntil(() -> received.size() == 1);
        ConferenceCallInfo info = received.get(0);
        assertEquals("s002", info.getInitiator());
        assertEquals("s003", info.getParticipantStatusList().get(1).getUserId());
        assertEquals("13912345678", info.getExternalParticipantStatusList().get(0).getMobileNumber());
        assertTrue(ConferenceCallClient.getInstance().isConferenceCallActive());

        // Quitting through the HTTP route ends the call on the server, and the invitee's client
        // must then stop being active.
        TaskManager.getInstance().getBackgroundHandler().post(() -> {
            try {
                RceHttpClient.post("conferences/" + id[0] + "/quit", null);
            } catch (RceHttpClient.RceException e) {
                throw new IllegalStateException(e);
            }
        });
        waitUntil(() -> !ConferenceCallClient.getInstance().isConferenceCallActive());
        // The pause and the main-looper drain let any late event through, so a count of 1 shows
        // that ending the call delivered no second invitation.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
    }

    @Test
    public void refusedImTokenMeansLoggingInAgain() throws Exception {
        login("zhangsan", "zs123456");
        // The IM server drops the token while connected: the next poll is refused.
        server.revokeToken(CacheTask.getInstance().getIMToken());
        // A message from s003 to s002 makes the client poll with the revoked token and be refused.
        ImRoutes.deliver(server, "s003", "PRIVATE", "s003", "RC:TxtMsg", "{\"content\":\"wake up\"}",
                Collections.singletonList("s002"));
        waitUntil(() -> events.contains("relogin:" + ITask.ReLoginType.TOKEN_INVALID));

        // Taking up the kept session again connects with the refused token: the login fails.
        events.clear();
        // loginWithCache reuses the cached, revoked token, so the login fails with
        // USER_UNAUTHORIZED and no connect event is recorded.
        AuthTask.getInstance().loginWithCache();
        waitUntil(() -> events.contains("fail:" + RceErrorCode.USER_UNAUTHORIZED));
        assertFalse(events.contains("connect"));
    }
}

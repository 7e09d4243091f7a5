package cn.rongcloud.rce.push;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.message.RCEMultiClientMessage;
import cn.rongcloud.rce.ui.login.RCEMultiClientActivity;
import io.rong.imlib.RongIMClient;
import standin.server.ImRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A message that comes while the app is in the background: a notification (none in the quiet hours) whose tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest extends WithTasks {

    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reports one running process, the app's own package, with cached importance for the
     * background or foreground importance otherwise, through the shadow activity manager.
     */
    private static void inBackground(boolean yes) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = app.getPackageName();
        p.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private void write(String text) throws Exception {
        ImRoutes.deliver(server, "s003", "PRIVATE", "s002", "RC:TxtMsg", "{\"content\":\"" + text + "\"}", Collections.singletonList("s002"));
        // The sleep gives the delivery time to reach the client on its own threads; idling the
        // main looper then runs whatever that delivery posted to the main thread.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backgroundMessageBecomesANotificationThatOpensTheChat() throws Exception {
        loginConnected("zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        write("在前台");
        assertEquals(0, notifications.size());

        inBackground(true);
        // Quiet hours start a minute in the past and last ten minutes, so the current time stays
        // inside them even if the minute turns; for example, at 14:37:20 the start is 14:36:00 and
        // the window ends at 14:46:00.
        String now = new SimpleDateFormat("HH:mm:00", Locale.US).format(new Date(System.currentTimeMillis() - 60000));
        RongIMClient.getInstance().setNotificationQuietHours(now, 10, null);
        write("免打扰时段");
        assertEquals(0, notifications.size());
        // Without quiet hours, the same kind of message must now give exactly one notification,
        // showing the message text.
        RongIMClient.getInstance().removeNotificationQuietHours(null);
        write("下午三点开会");
        waitUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("下午三点开会", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the notification's PendingIntent starts a VIEW intent whose data addresses the
        // private chat with the sender s003.
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().contains("/conversation/private?targetId=s003"));
        inBackground(false);
    }

    @Test
    public void desktopPushOpensTheMultiClientNoticeOnlyWhileTheDesktopIsLocked() throws Exception {
        RongIMClient.registerMessageType(RCEMultiClientMessage.class);
        loginConnected("zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(manager);
        inBackground(true);
        // The unlocked round runs first; cancelling all notifications after each tap lets the next
        // round wait for a count of one again.
        for (boolean locked : new boolean[]{false, true}) {
            // server.data is shared with the server's request threads, so the devices status is
            // changed under its lock.
            synchronized (server.data) {
                server.data.add("devices", new com.google.gson.JsonParser().parse("{\"s002\":{\"pc_lock_screen\":" + locked + "}}"));
            }
            // A multi-client push from s002 to s002 itself, the signed-in account.
            ImRoutes.deliver(server, "s002", "PRIVATE", "s002", "RCE:MultiClient", "{}", Collections.singletonList("s002"));
            waitUntil(() -> notifications.size() == 1);
            notifications.getAllNotifications().get(0).contentIntent.send();
            manager.cancelAll();
            // the tap asks the server's devices status in the background
            Thread.sleep(1000);
            Intent[] opened = new Intent[1];
            waitUntil(() -> {
                ShadowLooper.idleMainLooper();
                opened[0] = Shadows.shadowOf(app).getNextStartedActivity();
                // In the unlocked round the condition holds after one try, so that check relies on
                // the sleep above; only the locked round has to start the multi-client notice.
                return opened[0] != null || !locked;
            });
            assertEquals(locked ? RCEMultiClientActivity.class.getName() : null, opened[0] == null ? null : opened[0].getComponent().getClassName());
        }
        inBackground(false);
    }
}

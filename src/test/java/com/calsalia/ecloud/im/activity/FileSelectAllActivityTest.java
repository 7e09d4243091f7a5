/*
 * Sends a file through a private chat. The test writes a text file into the Download folder on
 * external storage, opens the chat from InChat.chatWithLisi and finds the plugin whose title
 * matches, first backing out of the file screen it opens and then opening it again. The file
 * screen is built from that second request and navigated into a folder, back up with the back
 * arrow and in again; the row naming the file is clicked, and the screen's own result is handed
 * back to the chat. IM history for s003 is then polled until exactly one sent file message with
 * that name exists.
 */
package com.calsalia.ecloud.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat's file plugin opens the app's file screen, whose back arrow goes up a folder; the file picked there is sent (backing out sends nothing). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECloudApp.class)
public class FileSelectAllActivityTest extends InChat {
    @Test
    public void sendsTheFilePickedInTheFileScreen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        // Writing the file creates the folder listing that holds the row clicked below.
        Files.write(new File(folder, "方案.txt").toPath(), "第一版".getBytes(StandardCharsets.UTF_8));
        Intent open = InChat.chatWithLisi();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        GridView plugins = (GridView) chat.findViewById(io.rong.imkit.R.id.rc_plugin_layout);
        // Stays -1 unless a title matches; the loop keeps the last matching index.
        int file = -1;
        for (int i = 0; i < plugins.getAdapter().getCount(); i++) {
            TextView title = (TextView) plugins.getAdapter().getView(i, null, plugins).findViewById(io.rong.imkit.R.id.rc_ext_plugin_title);
            // contentEquals compares directly with the CharSequence the TextView holds, with no
            // toString.
            file = "文件".contentEquals(title.getText()) ? i : file;
        }
        ShadowActivity shadow = Shadows.shadowOf(chat);
        // Backing out of the screen sends nothing; then a file is picked.
        plugins.performItemClick(null, file, file);
        // A canceled result with null data is the back-out case; the later check for exactly one
        // message shows it sent nothing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        plugins.performItemClick(null, file, file);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The request is resolved because it may not name its class; the resolved name is then set
        // on a copy so Robolectric can build that screen.
        ResolveInfo screen = chat.getPackageManager().resolveActivity(pick.intent, 0);
        assertEquals(FileSelectAllActivity.class.getName(), screen.activityInfo.name);
        FileSelectAllActivity files = Robolectric.buildActivity(FileSelectAllActivity.class,
                new Intent(pick.intent).setClassName(chat, screen.activityInfo.name)).setup().get();
        ListView list = (ListView) files.findViewById(com.calsalia.ecloud.R.id.app_im_file_select_list);
        // The list is filled asynchronously, so clicks wait until it has at least one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Into the folder, up again with the back arrow, and into it once more.
        TextView path = (TextView) files.findViewById(com.calsalia.ecloud.R.id.app_im_file_select_path);
        // Row 0 is entered; after the back arrow the path label must show the storage root again,
        // then row 0 is entered a second time.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        files.findViewById(com.calsalia.ecloud.R.id.backimage).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path.getText().toString());
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        int row = -1;
        // Picks the last row whose item text contains the file name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = String.valueOf(list.getAdapter().getItem(i)).contains("方案.txt") ? i : row;
        }
        // Clicking a file row finishes the screen with its result set, which is checked next.
        list.performItemClick(null, row, row);
        assertTrue(files.isFinishing());
        // The file screen's own result code and intent go to the chat, as the system would deliver
        // them when the screen closes.
        shadow.receiveResult(pick.intent, Shadows.shadowOf(files).getResultCode(), Shadows.shadowOf(files).getResultIntent());
        waitUntil(() -> {
            // Reads up to 5 messages of the private conversation with s003, passing -1 as the
            // message id to start from.
            List<Message> sent = askIm(cb -> RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "s003", -1, 5, cb));
            // Needs exactly one message, with its status SENT; this also fails if the canceled
            // first attempt had sent something.
            return sent.size() == 1 && sent.get(0).getSentStatus() == Message.SentStatus.SENT;
        });
        List<Message> sent = askIm(cb -> RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "s003", -1, 5, cb));
        assertEquals("方案.txt", ((FileMessage) sent.get(0).getContent()).getName());
    }
}

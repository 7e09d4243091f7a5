/*
 * Signs in as zhangsan, sends a text, a file and an image message to the private conversation
 * s003, then checks the screens built from that history. The file list must show only the file
 * message, and clicking its row must start a preview that shows the file's name and the open
 * label. The pictures grid must hold the one image, and clicking it must open the pager screen.
 * The send helper blocks on each send and fails the test on any error, so the screens only open
 * once all three messages exist.
 */
package cn.rongcloud.rce.ui.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPagerActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;

/** The files and the pictures of 张三's chat with 李四 (s003): only file messages list, one opens its preview; the pictures grid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FileListActivityTest extends WithTasks {
    /**
     * Logging out and then idling the main looper lets whatever the logout posts run now, so the
     * next test starts signed out.
     */
    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheFilesAndPicturesOfTheConversation() throws Exception {
        // Every send below goes through RongIMClient, so signing in comes first.
        loginConnected("zhangsan", "zs123456");
        // The file's name is what the list row and the preview are later expected to show.
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "周报.txt");
        Files.write(report.toPath(), "本周完成发布".getBytes(StandardCharsets.UTF_8));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 4×4 PNG written to disk gives ImageMessage a real, decodable image file for both
            // its thumbnail and its full image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text message gives the file list a non-file message to leave out, so a count of
        // exactly one row proves only files are listed.
        send(TextMessage.obtain("周报见附件"), false);
        send(FileMessage.obtain(Uri.fromFile(report)), true);
        send(ImageMessage.obtain(Uri.fromFile(photo), Uri.fromFile(photo)), true);

        // setup() runs create, start and resume, and conversation() names s003 as a private chat.
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, conversation(FileListActivity.class)).setup().get();
        ListView list = (ListView) files.findViewById(R.id.fileList);
        // The list is filled in the background, so the test polls until the adapter holds exactly
        // one row.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("周报.txt", ((TextView) row.findViewById(R.id.rce_title)).getText().toString());
        // Clicking the row starts an activity, and getNextStartedActivity hands back that intent
        // so it can be fed straight to the preview screen.
        row.performClick();
        Intent open = Shadows.shadowOf(files).getNextStartedActivity();
        RceFilePreviewActivity preview = Robolectric.buildActivity(RceFilePreviewActivity.class, open).setup().get();
        assertEquals("周报.txt", ((TextView) preview.findViewById(R.id.rc_ac_tv_file_name)).getText().toString());
        assertEquals(preview.getString(R.string.rc_ac_file_preview_open),
                ((Button) preview.findViewById(R.id.rc_ac_btn_download_button)).getText().toString());

        // This screen gets its extras under the literal keys "target_id" and "conversation_type",
        // not the Const keys that conversation() uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationPicturesPreviewActivity.class)
                .putExtra("target_id", "s003").putExtra("conversation_type", Conversation.ConversationType.PRIVATE.getValue());
        ConversationPicturesPreviewActivity pictures = Robolectric.buildActivity(ConversationPicturesPreviewActivity.class, intent).setup().get();
        GridView grid = (GridView) pictures.findViewById(R.id.rce_grid);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(ConversationPicturesPagerActivity.class.getName(),
                Shadows.shadowOf(pictures).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds an intent for the given screen aimed at the private conversation s003, with the type
     * passed as its int value.
     */
    private static Intent conversation(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Const.TARGET_ID, "s003")
                .putExtra(Const.CONVERSATION_TYPE, Conversation.ConversationType.PRIVATE.getValue());
    }

    /**
     * Sends one message to s003 and blocks until the Sent callback reports; media content goes
     * through sendMediaMessage, anything else through sendMessage, and a non-null error fails the
     * test right there.
     */
    private static void send(io.rong.imlib.model.MessageContent content, boolean media) throws Exception {
        Sent sent = new Sent();
        Message m = Message.obtain("s003", Conversation.ConversationType.PRIVATE, content);
        if (media) {
            RongIMClient.getInstance().sendMediaMessage(m, null, null, sent);
        } else {
            RongIMClient.getInstance().sendMessage(m, null, null, sent);
        }
        assertEquals(null, sent.await().error);
    }
}

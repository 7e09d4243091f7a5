/*
 * Sends pictures and a voice clip from s002's chat with s003 and checks them by counting pattern
 * matches in s003's history as the server returns it. Pictures go from the chat's image plugin
 * through the app's gallery screens: the plugin's intent must resolve to GalleryActivity, the
 * Camera album screen checks two of its three photos, and that screen's result intent is given
 * back to the chat as the answer to the pick. The voice test holds the talk button twice, once too
 * briefly, which only shows a toast, and once long enough for a one-second clip.
 */
package cn.rongcloud.rce.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.HostGallery;
import com.calsalia.ecloud.Launch;
import com.calsalia.ecloud.im.multimage.GalleryActivity;
import com.calsalia.ecloud.im.multimage.GalleryFolderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.rongcloud.rce.R;
import io.rong.imkit.plugin.ImagePlugin;

import static org.junit.Assert.assertEquals;

/** 张三's chat with 李四 (s003): pictures picked in the app's gallery and a held voice clip reach 李四. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ECloudApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest extends InChat {
    @Test
    public void picturesPickedInTheGalleryReachTheOtherSide() throws Exception {
        // The gallery below is expected to show two albums, and its Camera album to hold three
        // photos.
        HostGallery.install(RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        GridView plugins = (GridView) chat.get().findViewById(R.id.rc_plugin_layout);
        // The image plugin is found by type among the plugin grid's items; clicking it makes the
        // chat start the pick intent taken next.
        for (int i = 0; i < plugins.getAdapter().getCount(); i++) {
            if (plugins.getAdapter().getItem(i) instanceof ImagePlugin) {
                plugins.performItemClick(null, i, i);
            }
        }
        Intent pick = Shadows.shadowOf(chat.get()).getNextStartedActivity();
        // The pick intent is implicit, and resolving it shows that the app's own gallery takes it.
        assertEquals(GalleryActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        // The albums with their covers (a picture of each album, read through the media store).
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(pick)).setup().visible();
        GridView albums = (GridView) gallery.get().findViewById(com.calsalia.ecloud.R.id.gallery_gridview);
        assertEquals(2, albums.getAdapter().getCount());
        waitUntil(() -> albums.getChildCount() == 2 && ((ImageView) albums.getChildAt(1)
                .findViewById(com.calsalia.ecloud.R.id.folder_img)).getDrawable() != null);

        // The Camera album screen is built directly with its folder name rather than reached by
        // tapping an album.
        ActivityController<GalleryFolderListActivity> camera = Robolectric.buildActivity(GalleryFolderListActivity.class,
                new Intent().putExtra("folderName", "Camera")).setup();
        GridView photos = (GridView) camera.get().findViewById(com.calsalia.ecloud.R.id.gallery_list_gridview);
        assertEquals(3, photos.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // Checks the first two photos through rows the adapter builds fresh, so the clicks
            // work without the grid having laid them out.
            photos.getAdapter().getView(i, null, photos).findViewById(com.calsalia.ecloud.R.id.folder_list_item_check).performClick();
        }
        camera.get().findViewById(com.calsalia.ecloud.R.id.pic_send).performClick();
        // Hands the album screen's result to the chat as the result of the original pick intent,
        // which starts the upload.
        Shadows.shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(camera.get()).getResultIntent());
        waitUntil(() -> lisiSees("RC:ImgMsg") == 2);
        camera.destroy();
        gallery.destroy();
        chat.pause().stop().destroy();
    }

    @Test
    public void aHeldVoiceButtonSendsAClipAndAShortPressNothing() throws Exception {
        Launch.microphone();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatWithLisi()).setup();
        chat.get().findViewById(R.id.rc_voice_toggle).performClick();
        View talk = chat.get().findViewById(R.id.rc_audio_input_toggle);
        // A 300 ms hold is too short and only shows the toast. The 1300 ms hold below must send
        // one clip whose duration field is 1.
        hold(talk, 300);
        assertEquals(chat.get().getString(io.rong.imkit.R.string.rc_voice_short), ShadowToast.getTextOfLatestToast());
        hold(talk, 1300);
        waitUntil(() -> lisiSees("RC:VcMsg") == 1);
        assertEquals(1, lisiSees("duration\\W+1\\b"));
        chat.pause().stop().destroy();
    }

    private static void hold(View v, long ms) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        // Both events share the press time as their down time, and the release carries that time
        // plus ms; the test thread sleeps in between.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** How often the pattern occurs in 李四's history of his chat with 张三, as the stand-in server keeps it. */
    private int lisiSees(String pattern) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "/im/history?conversation_type=PRIVATE&target_id=s002").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken("s003"));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The delimiter \A makes the whole stream a single token; an empty body gives "".
            String body = s.useDelimiter("\\A").hasNext() ? s.next() : "";
            // The pattern is a regular expression. Splitting with limit -1 keeps trailing empty
            // parts, so the number of parts minus one is the match count: "aXbX" split on X gives
            // 3 parts, so 2.
            return body.split(pattern, -1).length - 1;
        }
    }
}

/*
 * Tests the moments kit against the test server, under a plain Application so the app's own
 * startup does not run. The IM client connects as "s002" and RongMomentClient is pointed at the
 * server's /moment path. The upload callback just maps each file to an address made from its name,
 * and an observer records each unread count it is told. The test checks the starting unread count,
 * then a refused empty post, then a post with two picked pictures. Finally it checks that opening
 * the feed puts that post first and brings the count to zero.
 */
package io.rongcloud.moment.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.CreateFeedActivity;
import io.rongcloud.moment.kit.activity.PublicMomentActivity;
import io.rongcloud.moment.kit.adapter.PublicMomentAdapter;
import io.rongcloud.moment.lib.IUpdateMomentObserver;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.model.CommentBean;
import io.rongcloud.moment.lib.model.FeedBean;
import io.rongcloud.moment.lib.net.callback.MomentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import standin.server.WithStandInServer;

/** Moments through the moments replacement: a new moment with pictures leads the feed, and reading the feed clears the new-moment count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentsTest extends WithStandInServer {

    /**
     * A one-element array lets the anonymous observer write the count. -1 means no count has been
     * reported yet, and JUnit makes a fresh instance, so a fresh array, for each test.
     */
    private final int[] unread = {-1};

    @Test
    public void postedMomentLeadsTheFeedAndReadingClearsTheCount() throws Exception {
        io.rong.imlib.RongIMClient.init(RuntimeEnvironment.getApplication(), "test");
        // connectIm gives the connected user's id, or a text starting with "error" on failure, so
        // this checks that the connection took.
        assertTrue(connectIm(server.issueToken("s002")).startsWith("s002"));
        RongMomentClient client = RongMomentClient.getInstance();
        client.setMomentServer(server.baseUrl() + "/moment");
        client.setCurrentUserId("s002");
        // No upload happens. Each file becomes an address ending in its own name, which is exactly
        // what the posted moment's images are compared with later.
        client.setUploadFileCallback(file -> "http://files.example/" + file.getName());
        client.addMomentUpdateObserver(new IUpdateMomentObserver() {
            @Override
            public void onMomentUpdate(String pbMomentList) {
            }

            @Override
            public void onUnReadMsgCountChanged(String time, int count) {
                unread[0] = count;
            }

            @Override
            public void onCommendsUpdate(CommentBean commentBean) {
            }
        });
        // The server's data starts with two unread moments. The count comes back through the
        // observer on some later pass of the loop.
        client.notifyUnReadMessage();
        waitUntil(() -> unread[0] == 2);

        // Nothing written and no picture: refused on the screen, and by the server too.
        ActivityController<CreateFeedActivity> create = Robolectric.buildActivity(CreateFeedActivity.class).setup();
        CreateFeedActivity screen = create.get();
        // With no text and no picture, the screen refuses the post with a toast and sends nothing.
        screen.findViewById(R.id.text_view_action).performClick();
        assertEquals(screen.getString(R.string.rcm_create_feed_empty), ShadowToast.getTextOfLatestToast());
        final String[] refused = {null};
        // A blank text with no pictures is sent straight through the client to check the server's
        // own refusal. Afterwards the moments array still holds only its two original moments.
        client.publishFeed(" ", Collections.<String>emptyList(), new MomentCallback<FeedBean>() {
            @Override
            public void onSuccess(FeedBean result) {
            }

            @Override
            public void onError(String message) {
                refused[0] = message;
            }
        });
        waitUntil(() -> refused[0] != null);
        assertEquals(2, server.data.getAsJsonArray("moments").size());

        // Two pictures come back from the picker; the moment is posted with their uploaded addresses.
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            // The picker's result must carry real file URIs, so empty files are created in the
            // cache directory.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            new FileOutputStream(f).close();
            picked.add(Uri.fromFile(f).toString());
        }
        // Position 0 is the add cell, which starts the picker. Its started intent is then answered
        // with the two URIs under "key_select_images".
        create.get().onItemClick(0); // the add cell
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("key_select_images", picked));
        ((EditText) screen.findViewById(R.id.et_feed_text)).setText("周末团建");
        screen.findViewById(R.id.text_view_action).performClick();
        // The screen finishes itself once the post succeeds, so the server already holds the
        // moment when this wait ends.
        waitUntil(screen::isFinishing);
        create.destroy();
        // Index 2 is the third moment, appended after the two the server started with.
        JsonObject posted = server.data.getAsJsonArray("moments").get(2).getAsJsonObject();
        assertEquals("s002", posted.get("creator_id").getAsString());
        // The image addresses keep the order in which the pictures were picked.
        assertEquals("[\"http://files.example/a.jpg\",\"http://files.example/b.jpg\"]", posted.getAsJsonObject("content_bean").get("images").toString());

        ActivityController<PublicMomentActivity> feed = Robolectric.buildActivity(PublicMomentActivity.class).setup();
        RecyclerView list = feed.get().findViewById(R.id.recycle_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The new moment is at position 0 of the feed's adapter, ahead of the two older ones.
        assertEquals("周末团建", ((PublicMomentAdapter) list.getAdapter()).getItem(0).getFeedBean().getContentBean().getText());
        // Opening the feed marks the moments as read, and the observer is then told a count of
        // zero.
        waitUntil(() -> unread[0] == 0);
        feed.destroy();
    }
}

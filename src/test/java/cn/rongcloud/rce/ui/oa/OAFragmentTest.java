/*
 * Tests the OA tab. After login, the feature config is synced to learn the work page URL. The
 * page's HTML is fetched directly to find its links, and OAFragment is hosted alone in
 * Launch.FragmentHost so its WebView can be driven. shouldOverrideUrlLoading on the client the
 * WebView shadow holds is called by hand; the activity it starts is then built from the captured
 * intent and checked. tearDown logs out and idles the main looper after every test.
 */
package cn.rongcloud.rce.ui.oa;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.Launch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.utils.Const;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The OA tab loads the configured work page; a link on it opens in the IM module's web view screen, its chat link the chat titled with the name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OAFragmentTest extends WithTasks {

    @After
    public void tearDown() {
        AuthTask.getInstance().logout(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void workPageLinksOpenInTheWebView() throws Exception {
        // Sets the http.agent system property, which gives the JVM's URL connections a
        // device-style User-Agent header for the direct page fetch below.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        login("zhangsan", "zs123456");
        // The sync takes a null callback, so the result is awaited by waiting for the work URL to
        // appear.
        FeatureConfigManager.getInstance().syncConfigFromServer(null);
        waitUntil(() -> FeatureConfigManager.getInstance().getWorkUrl() != null);
        String work = FeatureConfigManager.getInstance().getWorkUrl();
        assertEquals(server.baseUrl() + "/work/", work);
        // With the \A delimiter, the Scanner returns the whole response body as one token.
        try (Scanner page = new Scanner(new URL(work).openStream(), "UTF-8")) {
            String html = page.useDelimiter("\\A").next();
            assertTrue(html, html.contains("/work/apps/leave\">请假申请") && html.contains("/work/apps/expense\">费用报销"));
        }
        Launch.FragmentHost host = Robolectric.buildActivity(Launch.FragmentHost.class,
                new Intent().putExtra("fragment", OAFragment.class.getName())).setup().get();
        WebView web = host.findViewById(R.id.webView_oa);
        // The fragment loads the work URL into its WebView; the shadow's last loaded URL shows
        // when that happened.
        waitUntil(() -> work.equals(Shadows.shadowOf(web).getLastLoadedUrl()));

        String leave = server.baseUrl() + "/work/apps/leave";
        // A true return means the client handled the link itself instead of letting the WebView
        // load it, here by starting RceWebViewActivity with the link.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, leave));
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(RceWebViewActivity.class.getName(), opened.getComponent().getClassName());
        RceWebViewActivity screen = Robolectric.buildActivity(RceWebViewActivity.class, opened).setup().get();
        // The web view screen built from that intent must load exactly the leave page URL.
        assertEquals(leave, Shadows.shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void chatLinkOpensTheChatWithItsName() throws Exception {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        login("zhangsan", "zs123456");
        FeatureConfigManager.getInstance().syncConfigFromServer(null);
        waitUntil(() -> FeatureConfigManager.getInstance().getWorkUrl() != null);
        Matcher link;
        try (Scanner page = new Scanner(new URL(FeatureConfigManager.getInstance().getWorkUrl()).openStream(), "UTF-8")) {
            link = Pattern.compile("href=\"(rce://[^\"]+)\">联系李四").matcher(page.useDelimiter("\\A").next());
        }
        assertTrue(link.find());
        Launch.FragmentHost host = Robolectric.buildActivity(Launch.FragmentHost.class,
                new Intent().putExtra("fragment", OAFragment.class.getName())).setup().get();
        WebView web = host.findViewById(R.id.webView_oa);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();
        assertEquals("李四", ((TextView) chat.get().findViewById(R.id.tv_chat_title)).getText().toString());
        // The chat activity is ended through pause, stop and destroy before the test returns.
        chat.pause().stop().destroy();
    }
}

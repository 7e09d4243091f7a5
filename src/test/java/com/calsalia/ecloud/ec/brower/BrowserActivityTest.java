/*
 * Tests BrowserActivity under Robolectric by playing the part of a page script. open builds the
 * activity on a URL and stores it in browser. page calls the WebView's BridgeNative interface by
 * reflection and drains the main looper, so the screen a handler starts can be checked. answered
 * sends a result back for such a screen and returns the last JavaScript the WebView evaluated,
 * which shows what the page was told. The share test clicks the first target in the share popup's
 * grid and drives a QQshareTool directly, checking the toast each one leaves.
 */
package com.calsalia.ecloud.ec.brower;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SignedInPhone;
import com.calsalia.ecloud.ec.share.ShareModel;
import com.calsalia.ecloud.ec.share.QQshareTool;
import com.calsalia.ecloud.scan.QrMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.group.JoinGroupStatusActivity;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The browser's page calls through the JS bridge reach JsBridageUtil's handlers; a page is shared to WeChat or QQ. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends WithStandInServer {

    /**
     * Set by open and read by page and answered, so every test calls open before either of them.
     */
    private BrowserActivity browser;

    /** The page calls the native handler as its script would. */
    private void page(String handler, String data) throws Exception {
        WebView web = browser.findViewById(R.id.brower_webview);
        // The name must match the one the activity registers; if it does not, this returns null
        // and the reflective lookup on the next line throws.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("BridgeNative");
        // send takes the handler name, its JSON data and a callback id; every call here passes the
        // same callback id, "js_1".
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        // Lets the reflective call go through even when the bridge's class is not public.
        send.setAccessible(true);
        send.invoke(bridge, handler, data, "js_1");
        // Handlers can post work to the main looper; running it here makes started intents and
        // finishing state visible to the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private void open(String url) {
        // setup() runs create, start and resume, so the WebView and its registered bridge exist
        // before page is first called.
        browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra(BrowserActivity.EXTRA_URL, url)).setup().get();
    }

    /** The screen that the page's request started answers with the data; gives the script the page then got. */
    private String answered(Intent request, Intent data) {
        // Goes through the activity's onActivityResult with the original request, as if the
        // started screen had returned RESULT_OK.
        Shadows.shadowOf(browser).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        // This is null when no script was evaluated, so callers test for null before calling
        // contains.
        return Shadows.shadowOf((WebView) browser.findViewById(R.id.brower_webview)).getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallsReachTheirHandlers() throws Exception {
        SignedInPhone.signIn(server);
        open("http://oa.example/notice/list.html");
        // The URL given as EXTRA_URL reaches the WebView unchanged.
        assertEquals("http://oa.example/notice/list.html", ((WebView) browser.findViewById(R.id.brower_webview)).getUrl());

        // urls is itself a JSON string that holds an array, hence the doubled escaping; its two
        // URLs give the list size of 2 checked below.
        page("previewImage", "{\"current\":\"http://oa.example/a.png\",\"urls\":\"[\\\"http://oa.example/a.png\\\",\\\"http://oa.example/b.png\\\"]\"}");
        Intent preview = SignedInPhone.started(browser);
        assertEquals(H5ImageViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getStringArrayListExtra("H5TIMGPATHS").size());

        page("getUserInfo", "{}");
        // getUserInfo answers the page without opening any screen, so nothing is queued to start.
        assertNull(Shadows.shadowOf(browser).getNextStartedActivity());
        page("selectContacts", "{\"select_contacts_type\":1}");
        Intent pick = SignedInPhone.started(browser);
        assertEquals(CreateGroupActivity.class.getName(), pick.getComponent().getClassName());
        // With select_contacts_type 1 the picker is opened with a limit of 1000.
        assertEquals(1000, pick.getIntExtra("limit", 0));
        page("scanQRCode", "{}");
        assertEquals(QrMainActivity.class.getName(), SignedInPhone.started(browser).getComponent().getClassName());

        // Only the last of these three calls is checked: back2history with empty data finishes the
        // activity.
        page("startRecord", "{}");
        page("stopRecord", "{}");
        page("back2history", "");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pickedContactsReachThePage() throws Exception {
        SignedInPhone.signIn(server);
        open("http://oa.example/notice/list.html");
        page("selectContacts", "{\"select_contacts_type\":1}");
        Intent pick = SignedInPhone.started(browser);
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("s002", "s003"));
        // The picker hands back the ids s002 and s003, and the script sent to the page must name
        // returnSelectContacts and carry s003.
        String js = answered(pick, new Intent().putStringArrayListExtra("selectedIds", ids));
        assertTrue(js, js != null && js.contains("returnSelectContacts") && js.contains("s003"));
    }

    @Test
    public void aRecordedVideoReachesThePage() throws Exception {
        SignedInPhone.signIn(server);
        open("http://oa.example/notice/list.html");
        page("startVideo", "{}");
        Intent record = SignedInPhone.started(browser);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        String js = answered(record, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // Backslashes are removed first, so the URI still matches when the script escapes its
        // slashes.
        assertTrue(js, js != null && js.contains("returnVideo") && js.replace("\\", "").contains("content://media/external/video/media/7"));
    }

    @Test
    public void aGroupsJoinLinkOpensTheJoinScreen() throws Exception {
        SignedInPhone.signIn(server);
        // The key comes from the same encoder the app uses, so the join link carries a key the app
        // can read back.
        String key = QRCodeManager.generateEncodeGroupQR("s9-g3", "s004");
        open(server.baseUrl() + "/longchat/card/group/s9-g3?key=" + key);
        WebView web = browser.findViewById(R.id.brower_webview);
        // true means the WebView client handled the rce link itself rather than loading it as a
        // page.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rce://group/join?key=" + key));
        // The started intent goes through the package manager, so the check passes whether the
        // intent names its class or only matches a filter.
        assertEquals(JoinGroupStatusActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(SignedInPhone.started(browser), 0).activityInfo.name);
    }

    @Test
    public void shareReachesWeChatOrQq() throws Exception {
        SignedInPhone.signIn(server);
        open("http://oa.example/news/1.html");
        // Two share targets, ids 3 and 4; the window lists them in this order.
        page("shareToLongfor", "{\"shareContent\":{\"advertorialTitle\":\"公告\",\"advertorialOpenUrl\":\"http://oa.example/news/1.html\"},"
                + "\"data\":[{\"shareName\":\"微信好友\",\"shareId\":\"3\"},{\"shareName\":\"朋友圈\",\"shareId\":\"4\"}]}");
        // the share window's first item is WeChat friends: WeChat is not installed here
        ViewPager pages = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.vPager);
        // The pager's first child is the grid of targets; clicking item 0 passes its adapter id,
        // as a real tap would.
        GridView grid = (GridView) pages.getChildAt(0);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        assertEquals(browser.getString(R.string.share_weixin_not_installed), ShadowToast.getTextOfLatestToast());
        // Clearing the toast lets the wait below see only the toast the QQ share produces.
        ShadowToast.reset();

        ShareModel model = new ShareModel();
        model.setTitle("公告");
        model.setUrl("http://oa.example/news/1.html");
        QQshareTool qq = new QQshareTool(browser);
        qq.initShare(model);
        // The QQ result arrives asynchronously, so the failure toast is awaited instead of read at
        // once.
        qq.share(2);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Runs the web kit's HTTP client, and the features built on it, against a local test server.
 * client() enables HTTP with a base URL, and ask sends a request with a listener that stores
 * either the success value or the exception, then waits for one. result parses a raw ResponseBody
 * with Gson when needed and returns the "result" entry. The tests cover GET, POST and download
 * with progress, error messages and retry timing, the feedback page and its multipart uploads, a
 * request dropped when its activity dies, browser downloads, the device-binding bridge handler and
 * token appending by the URL white list.
 */
package com.calsalia.app.maia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpProgressListener;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.feedback.R;
import com.calsalia.app.maia.feedback.ui.activity.FeedbackActivity;
import com.calsalia.app.maia.network.biz.core.HttpManager;
import com.calsalia.app.maia.network.biz.func.MapRetryFunction;
import com.calsalia.app.maia.network.biz.request.IRequest;
import com.calsalia.app.maia.network.common.exception.ExceptionEngine;
import com.calsalia.app.maia.webkit.BridgeWebView;
import com.calsalia.app.maia.webkit.BridgeWebViewClient;
import com.calsalia.app.maia.webkit.download.BrowserDownloadListener;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.appcenter.maia.browser.handler.DevicesBindingHandler;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.maia.browser.UrlWhiteListManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.WithStandInServer;

/** The web kit against the stand-in server: its HTTP client, feedback, a page's download, the URL white list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebKitServerTest extends WithStandInServer {

    /**
     * Path and query prefix of the feedback endpoint. The user code is appended to it, both for
     * the page URL and for uploads.
     */
    private static final String FEEDBACK = "readydesk-restServer/appInterfaceServlet?sysId=ECLOUD&usercode=";

    /** The answer as the client hands it over: the JSON as a map (json), else as it comes; or the failure. */
    private static Object ask(IRequest request, boolean json) throws Exception {
        // A failure is stored as its Exception, so callers tell success from failure by the stored
        // value's type.
        final AtomicReference<Object> answer = new AtomicReference<>();
        request.setCancelBindLife(true);
        if (json) {
            request.request(new HttpResponseListener<Map<String, Object>>() {
            @Override
            public void onSucceed(Map<String, Object> data) {
                answer.set(data);
            }

            @Override
            public void onFailed(Exception e) {
                answer.set(e);
            }
        });
        } else {
            request.request(new HttpResponseListener<Object>() {
            @Override
            public void onSucceed(Object data) {
                answer.set(data);
            }

            @Override
            public void onFailed(Exception e) {
                answer.set(e);
            }
        });
        }
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Accepts a parsed map or a ResponseBody, which is read once as a string and parsed as a map.
     * Anything else, such as a stored exception, fails the assertion and shows its text.
     */
    private static Map<?, ?> result(Object answer) throws Exception {
        if (answer instanceof ResponseBody) {
            answer = new Gson().fromJson(((ResponseBody) answer).string(), Map.class);
        }
        assertTrue(String.valueOf(answer), answer instanceof Map);
        return (Map<?, ?>) ((Map<?, ?>) answer).get("result");
    }

    /**
     * The relative setUrl paths in these tests depend on the base URL configured here, so each
     * HTTP test calls this first.
     */
    private void client() {
        HttpConfig config = HttpConfig.create();
        config.baseUrl = "https://maia.example/";
        Maia.getInstance().enableHttp(config);
    }

    /**
     * Writes 2048 zero bytes to a cache file. Only a non-empty file to attach matters, not its
     * content.
     */
    private File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    @Test
    public void clientGetsPostsAndDownloadsWithProgress() throws Exception {
        client();
        // Asking with version 1.0.0 is expected to report 1.1.0 as the latest.
        assertEquals("1.1.0", result(ask(HttpManager.get().setUrl("api/app/latest").addRequestParam("version", "1.0.0"), true)).get("version_name"));
        Map<?, ?> login = result(ask(HttpManager.post().setUrl("api/user/login")
                .addRequestParam("account", "zhangsan").addRequestParam("password", "zs123456"), true));;
        assertTrue(String.valueOf(login), login.containsKey("token"));
        // progress[0] keeps the last count reported while running, and progress[1] keeps the count
        // reported with done. That final count must equal the saved file's length.
        final long[] progress = {0, 0};
        HttpProgressListener listener = (current, total, done) -> progress[done ? 1 : 0] = current;
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");
        // A download answers with the saved File under dir rather than a body, so the untyped
        // listener is used.
        Object file = ask(HttpManager.download(dir, listener).setUrl("web/files/rules.txt"), false);
        assertTrue(String.valueOf(file), file instanceof File);
        assertTrue(new String(Files.readAllBytes(((File) file).toPath()), StandardCharsets.UTF_8).startsWith("员工手册"));
        assertEquals(((File) file).length(), progress[1]);
    }

    @Test
    public void failuresMapToMessagesAndNetworkFailuresRetryTwice() throws Exception {
        client();
        // A 404 reaches onFailed as an exception whose message carries the status code.
        assertEquals("网络错误(404)", ((Exception) ask(HttpManager.get().setUrl("web/files/none.txt"), true)).getMessage());
        assertEquals("数据解析错误", ExceptionEngine.handleException(new JsonParseException("<html>")).getMessage());
        assertEquals("网络连接超时", ExceptionEngine.handleException(new SocketTimeoutException()).getMessage());
        assertEquals("网络连接失败", ExceptionEngine.handleException(new ConnectException()).getMessage());
        // The TestScheduler stands in for the computation scheduler, so retry delays run on
        // virtual time. The finally block resets the plugins so later tests get real schedulers
        // back.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            AtomicInteger tries = new AtomicInteger();
            TestObserver<Object> io = Observable.defer(() -> {
                tries.incrementAndGet();
                return Observable.error(new ConnectException());
            }).retryWhen(new MapRetryFunction()).test();
            clock.advanceTimeBy(4, TimeUnit.SECONDS);
            // After 4 virtual seconds there is still only the first try, so the first delay is
            // longer than that. By 24 seconds there have been two retries, 3 tries in all, and the
            // error goes through.
            assertEquals(1, tries.get());
            clock.advanceTimeBy(20, TimeUnit.SECONDS);
            io.assertError(ConnectException.class);
            assertEquals(3, tries.get());
            tries.set(0);
            // A non-network error is not retried: one try and the error at once, with no time
            // advanced.
            Observable.defer(() -> {
                tries.incrementAndGet();
                return Observable.error(new IllegalStateException());
            }).retryWhen(new MapRetryFunction()).test().assertError(IllegalStateException.class);
            assertEquals(1, tries.get());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void feedbackWithPicturesIsSentAndEmptyTextRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FeedbackService feedback = RouteProvider.getInstance().getService(FeedbackService.class);
        feedback.init(app); // (ARouter keeps its services across the tests' applications)
        // An empty user code gives the error toast, and no activity is started.
        feedback.showPage("");
        assertEquals(app.getString(R.string.maia_feedback_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        feedback.showPage("zhangsan");
        Intent page = shadowOf(app).getNextStartedActivity();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, page).setup().get();
        // The page loads the service-desk host followed by FEEDBACK and the user code.
        assertEquals("https://servicedesk.example/" + FEEDBACK + "zhangsan", shadowOf((android.webkit.WebView) screen.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        // The page sends its form (text and the pictures picked through the bridge) to the service desk.
        client();
        final boolean[] sent = {false};
        // sent[0] latches true once any progress call reports done. Both pictures use the same
        // part name, and the stored list must hold two.
        Map<?, ?> stored = result(ask(HttpManager.upload((current, total, done) -> sent[0] |= done)
                .setUrl(FEEDBACK + "zhangsan").addRequestParam("content", "打印机卡纸")
                .addFormDataPart("pictures", picture("p1.jpg")).addFormDataPart("pictures", picture("p2.jpg")), false));
        assertEquals(2, ((List<?>) stored.get("pictures")).size());
        assertTrue(sent[0]);
        // Content of a single space is refused with a 400.
        assertEquals("网络错误(400)", ((Exception) ask(HttpManager.upload((c, t, d) -> { })
                .setUrl(FEEDBACK + "zhangsan").addRequestParam("content", " ").addFormDataPart("pictures", picture("p3.jpg")), false)).getMessage());
        // The store holds one feedback entry, so the refused upload added nothing.
        assertEquals(1, server.data.getAsJsonArray("feedback").size());

        // Bound to a screen that is gone before the answer comes, the upload no longer calls back.
        ActivityController<FragmentActivity> owner = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The request is bound to an activity that is destroyed right after it is sent. One real
        // second gives any answer time to arrive, and idling the main looper delivers anything
        // posted, so answered staying false shows no callback ran.
        final boolean[] answered = {false};
        HttpManager.upload((c, t, d) -> { }).setUrl(FEEDBACK + "zhangsan").addRequestParam("content", "打印机卡纸")
                .addFormDataPart("pictures", picture("p4.jpg")).bindLifecycle(owner.get()).request(new HttpResponseListener<Object>() {
            @Override
            public void onSucceed(Object data) {
                answered[0] = true;
            }

            @Override
            public void onFailed(Exception e) {
                answered[0] = true;
            }
        });
        owner.pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answered[0]);
    }

    @Test
    public void pageDownloadIsSavedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions and a mounted state are set before any download starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new BrowserDownloadListener(page).onDownloadStart(server.baseUrl() + "/web/files/rules.txt", "", "", "text/plain", 30);
        // The first download is expected to toast completion and then start an ACTION_VIEW intent
        // typed text/plain.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("附件下载完成"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // Resetting the toast makes the next wait see only a toast from the second download.
        ShadowToast.reset();
        // A missing file is expected to end with the network-timeout toast text, not a status
        // message.
        new BrowserDownloadListener(page).onDownloadStart(server.baseUrl() + "/web/files/none.txt", "", "", "text/plain", 0);
        waitUntil(() -> "网络连接超时，请检查您的网络环境".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void deviceBindingPageHandsOverTheBoundAccountsTokens() {
        Application app = RuntimeEnvironment.getApplication();
        BridgeWebView web = new BridgeWebView(app);
        BridgeWebViewClient page = new BridgeWebViewClient(web, app, null, false);
        web.registerHandler("autoLogin", new DevicesBindingHandler(new MaiaBrowserProviderImpl()));
        // A real token for s003, issued by the test server, is only put into the second URL.
        String token = server.issueToken("s003");
        // Without a token the stored account must not become lisi: it stays null or stays some
        // other account.
        page.shouldOverrideUrlLoading(web, "longfor://autoLogin/deviceBinding?lxAccount=lisi&refreshToken=r1");
        assertTrue(UserInfoManager.getTokenBean() == null || !"lisi".equals(UserInfoManager.getTokenBean().getLxAccount()));
        page.shouldOverrideUrlLoading(web, "longfor://autoLogin/deviceBinding?lxAccount=lisi&refreshToken=r1&token=" + token);
        assertEquals(token, UserInfoManager.getTokenBean().getToken());
        assertEquals("lisi", UserInfoManager.getTokenBean().getLxAccount());
    }

    @Test
    public void whiteListedHostsGetTheTokenOthersDoNot() {
        // The saved token t9 is what appendToken is expected to add as parameter i.
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"t9\",\"refreshToken\":\"r9\"}");
        UrlWhiteListManager list = UrlWhiteListManager.instance();
        // Expected outcomes: portal.example and oa.portal-test.example get the token, joined with
        // & after an existing query and with ? otherwise. myportal.example, and a URL that names
        // portal.example only in its query, are returned unchanged.
        assertEquals("https://portal.example/a?x=1&i=t9", list.appendToken("https://portal.example/a?x=1"));
        assertEquals("https://oa.portal-test.example/b?i=t9", list.appendToken("https://oa.portal-test.example/b"));
        assertEquals("https://myportal.example/b", list.appendToken("https://myportal.example/b"));
        assertEquals("https://evil.example/?u=portal.example", list.appendToken("https://evil.example/?u=portal.example"));
    }
}

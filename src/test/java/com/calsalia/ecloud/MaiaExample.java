/*
 * Calls the library's HTTP, statistics and feedback services under Robolectric and prints each
 * outcome instead of asserting it. run first starts the local server, sets the ecloud.server
 * property and initialises Maia with HTTP, a database and statistics, all before any service is
 * looked up through ARouter. Each asynchronous call gets its own Answer listener, whose await
 * polls until onSucceed or onFailed has stored a value. The upload's JSON reply supplies the token
 * that the download then uses. The server is stopped in finally, whichever step throws.
 */
package com.calsalia.ecloud;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.app.maia.base.biz.service.FeedbackService;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.feedback.R;
import com.calsalia.app.maia.feedback.ui.activity.FeedbackActivity;
import com.calsalia.app.maia.stats.biz.manager.StatisticsManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import standin.server.StandInServer;
import standin.server.WithStandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example of the web kit library's services (com.calsalia.app.maia), not a test: what an app that calls them does.
 * Maia starts with its HTTP client (pointed at the stand-in server by the ecloud.server setting), its database and
 * statistics; then the HTTP, statistics and feedback services found through ARouter are called, and each result printed.
 * A plain application stands for the calling app; the manifest names the library's feedback system and DAO package.
 * Run: mvn -q test -Dtest=MaiaExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaiaExample {

    /** What a service call answers: its data, or the library's error. */
    private abstract static class Answer<T> extends HttpResponseListener<T> {
        /**
         * Holds either the data or the exception, so the caller must cast the result of await. It
         * is volatile so that a write from a callback thread is seen by the thread polling in
         * await.
         */
        private volatile Object value;

        @Override
        public void onSucceed(T data) {
            // A success with null data leaves value null, so await keeps waiting until
            // WithStandInServer.waitUntil stops.
            value = data;
        }

        @Override
        public void onFailed(Exception e) {
            value = e;
        }

        /**
         * Blocks the calling thread until a callback has stored a non-null value, then returns it
         * as a plain Object.
         */
        Object await() throws Exception {
            WithStandInServer.waitUntil(() -> value != null);
            return value;
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        try {
            HttpConfig config = HttpConfig.create();
            config.baseUrl = "https://maia.example/";
            StatisticsManager.openLog();
            Maia.getInstance().init(app, true).enableHttp(config).enableDB("maia_example.db").enableStatistics("example-phone");
            // Opens the file that enableDB created and lists its table names, showing what the
            // library set up.
            print("enableDB maia_example.db", tables(app.getDatabasePath("maia_example.db")));

            HttpService http = (HttpService) ARouter.getInstance().build("/maia_http/service/http").navigation();
            // Answer is abstract, hence the empty braces. A fresh listener is made for each call,
            // because value is never reset and a used listener's await would return at once.
            Answer<Map<String, Object>> latest = new Answer<Map<String, Object>>() { };
            http.get("api/app/latest", Collections.singletonMap("version", (Object) "1.0.0"), latest);
            print("GET api/app/latest?version=1.0.0", latest.await());

            Map<String, Object> login = new HashMap<>();
            login.put("account", "lisi");
            login.put("password", "ls123456");
            Answer<Map<String, Object>> signedIn = new Answer<Map<String, Object>>() { };
            http.post("api/user/login", login, signedIn);
            Object result = signedIn.await();
            // On success the reply is a map whose "result" entry is itself a map, and only its
            // "staff" entry is printed; on failure the exception itself is printed.
            print("POST api/user/login lisi", result instanceof Map ? ((Map<?, ?>) ((Map<?, ?>) result).get("result")).get("staff") : result);

            login.put("password", "wrong");
            Answer<Map<String, Object>> refused = new Answer<Map<String, Object>>() { };
            http.post("api/user/login", login, refused);
            // The cast assumes that this call ends in onFailed. Its cause is a Retrofit
            // HttpException, whose error body carries the server's reply text.
            Exception error = (Exception) refused.await();
            print("POST api/user/login lisi, a wrong password", error.getMessage() + ", the server says "
                    + ((HttpException) error.getCause()).response().errorBody().string());

            File note = new File(app.getCacheDir(), "note.txt");
            // The file is written as UTF-8 non-ASCII text, so note.length() reports bytes, which
            // are more than the number of characters.
            Files.write(note.toPath(), "会议纪要：周五下午三点复盘".getBytes(StandardCharsets.UTF_8));
            Answer<ResponseBody> uploaded = new Answer<ResponseBody>() { };
            http.upload("longchat/app/v1/account/anon/uploadFile", "file", note, uploaded);
            // An OkHttp body can be read only once, so its text is kept in stored and reused below
            // to find the token.
            String stored = ((ResponseBody) uploaded.await()).string();
            print("upload note.txt (" + note.length() + " bytes)", stored);

            // Gson parses the reply into plain maps; the token inside its "data" object becomes
            // the last path segment of the download.
            Object token = ((Map<?, ?>) new Gson().fromJson(stored, Map.class).get("data")).get("token");
            Answer<File> downloaded = new Answer<File>() { };
            // The copy is written to back/note.txt under the cache directory, apart from the
            // uploaded file, so its length and text show what came back.
            http.download("longchat/files/" + token, new File(app.getCacheDir(), "back/note.txt"), downloaded);
            File back = (File) downloaded.await();
            print("download longchat/files/" + token, "back/" + back.getName() + " (" + back.length() + " bytes): " + new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));

            StatisticsService statistics = (StatisticsService) ARouter.getInstance().build("/maia_statistics/service/statistics").navigation();
            statistics.track("open_feedback", Collections.singletonMap("from", (Object) "example"));
            // Shows the latest Robolectric log line under the analytics tag, which is what track
            // produced.
            print("track open_feedback", "the analytics SDK's log: " + lastLog("ZhugeSDK"));

            FeedbackService feedback = (FeedbackService) ARouter.getInstance().build("/maia_feedback/service/feedback").navigation();
            feedback.showPage("zhangsan");
            // The start made by showPage is read from the application's shadow. Building that
            // intent with setup runs the screen's lifecycle, so its WebView has a loaded URL to
            // print.
            Intent page = shadowOf(app).getNextStartedActivity();
            FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, page).setup().get();
            print("feedback page for zhangsan", screen.getClass().getSimpleName() + " loads "
                    + shadowOf((WebView) screen.findViewById(R.id.wv_webview)).getLastLoadedUrl());
            // An empty user code is expected to give a toast and a log line; the started-activity
            // part prints null if no screen opened.
            feedback.showPage("");
            print("feedback page for an empty user code", "toast " + ShadowToast.getTextOfLatestToast()
                    + " (the library's log: " + lastLog("Maia") + ")"
                    + ", screen opened: " + shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the database's table names in alphabetical order. try-with-resources closes the
     * cursor and then the read-only connection.
     */
    private static List<String> tables(File db) {
        List<String> names = new ArrayList<>();
        try (SQLiteDatabase open = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = open.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException when nothing has been logged under the tag, since the
        // index is then -1.
        return logs.get(logs.size() - 1).msg;
    }

    private static void print(String call, Object result) {
        System.out.println("maia: " + call + " -> " + result);
    }
}

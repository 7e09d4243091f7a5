package standin.server;

import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import cn.rongcloud.rce.lib.TaskManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** A test against the stand-in server: started afresh before each test at the test run's port (the app finds it through ecloud.server), stopped after. */
public abstract class WithStandInServer {
    protected StandInServer server;

    @Before
    public final void startServer() {
        server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
    }

    /** What the test left on the data layer's thread (a logout that clears the kept login) ends before the next test's app starts. */
    @After
    public final void stopServer() throws InterruptedException {
        Handler background = TaskManager.getInstance().getBackgroundHandler();
        CountDownLatch done = new CountDownLatch(1);
        if (background != null && background.post(done::countDown)) {
            done.await(10, TimeUnit.SECONDS);
        }
        server.stop();
    }

    /** Runs the UI thread's queue until the condition holds (background threads work meanwhile); 10 seconds at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Connects the IM client with the token; gives the connected user's id, or "error " and the error code. */
    public static String connectIm(String token) throws Exception {
        final String[] connected = new String[1];
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                connected[0] = userId;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                connected[0] = "error " + errorCode;
            }
        });
        waitUntil(() -> connected[0] != null);
        return connected[0];
    }

    /** Asks the IM client and waits for its answer: the value, or null where it answers an error. */
    public static <T> T askIm(Consumer<RongIMClient.ResultCallback<T>> call) throws Exception {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] done = new boolean[1];
        call.accept(new RongIMClient.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                value.set(t);
                done[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return value.get();
    }

    /** A send callback of the IM client that keeps the message and the error it is answered with. */
    public static class Sent implements IRongCallback.ISendMediaMessageCallback {
        public volatile boolean done;
        public volatile Message value;
        public volatile RongIMClient.ErrorCode error;

        @Override
        public void onProgress(Message message, int progress) {
        }

        @Override
        public void onCanceled(Message message) {
        }

        @Override
        public void onAttached(Message message) {
        }

        @Override
        public void onSuccess(Message message) {
            value = message;
            done = true;
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            value = message;
            error = errorCode;
            done = true;
        }

        public Sent await() throws Exception {
            waitUntil(() -> done);
            return this;
        }
    }

    /** What the server answers to a GET of the address with the user's token. */
    public static String get(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }
}

package cn.rongcloud.rce.lib;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import io.rong.imlib.RongIMClient;
import standin.server.WithStandInServer;

/**
 * The data layer on the stand-in server, as the app starts it (IMOptionUtil.imInit), with a login state observer
 * that writes down what it is told: "login", "fail:" and the code, "inactive", "relogin:" and the type, "connect".
 */
public abstract class WithTasks extends WithStandInServer {
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    protected final AtomicReference<LoginInfo> failureInfo = new AtomicReference<>();

    private final AuthTask.LoginStateObserver observer = new AuthTask.LoginStateObserver() {
        @Override
        public void onLoginSuccess() {
            events.add("login");
        }

        @Override
        public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
            failureInfo.set(loginInfo);
            events.add("fail:" + errorCode);
        }

        @Override
        public void onInactive() {
            events.add("inactive");
        }

        @Override
        public void onReLogin(ITask.ReLoginType reLoginType) {
            events.add("relogin:" + reLoginType);
        }

        @Override
        public void onConnectSuccess() {
            events.add("connect");
        }
    };

    @Before
    public final void startTasks() {
        initTaskManager();
        TaskManager.getInstance().initTasks();
        AuthTask.getInstance().clearLoginStateObserver();
        AuthTask.getInstance().addLoginStateObserver(observer);
    }

    /** The task manager on an app server address that nothing answers (the stand-in server is found through ecloud.server),
     * and the portraits' folder in the app's files. */
    public static void initTaskManager() {
        TaskManager.init(RuntimeEnvironment.getApplication(),
                new EABConfig.Builder().setAppServer("http://203.0.113.1/api/").build(), null);
        PortraitUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in and waits for the observer's first word after it ("login" or "fail:" and the code). */
    protected void tryLogin(String account, String password) throws Exception {
        final int before = events.size();
        AuthTask.getInstance().login(account, password, LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> events.size() > before);
    }

    /** Logs in and waits until the observer is told that the login succeeded. */
    protected void login(String account, String password) throws Exception {
        final int before = events.size();
        AuthTask.getInstance().login(account, password, LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> events.subList(before, events.size()).contains("login"));
    }

    /** Logs in and waits until the IM client is connected. */
    protected static void loginConnected(String account, String password) throws Exception {
        AuthTask.getInstance().login(account, password, LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** Logs out and waits until the server agreed. */
    protected static void logout() throws Exception {
        Answer answer = new Answer();
        AuthTask.getInstance().logout(answer);
        waitUntil(() -> answer.yes);
    }

    /** A callback that keeps what it got on the UI thread. */
    public static class Result<T> extends SimpleResultCallback<T> {
        public volatile boolean done;
        public volatile T value;
        public volatile RceErrorCode error;

        @Override
        public void onSuccessOnUiThread(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailOnUiThread(RceErrorCode errorCode) {
            error = errorCode;
            done = true;
        }

        public Result<T> await() throws Exception {
            waitUntil(() -> done);
            return this;
        }
    }

    /** A yes/no callback that keeps what it got on the UI thread. */
    public static class Answer extends BooleanResultCallback {
        public volatile boolean done;
        public volatile boolean yes;
        public volatile RceErrorCode error;

        @Override
        public void onTrueOnUiThread() {
            yes = true;
            done = true;
        }

        @Override
        public void onFalseOnUiThread(RceErrorCode errorCode) {
            error = errorCode;
            done = true;
        }

        public Answer await() throws Exception {
            waitUntil(() -> done);
            return this;
        }
    }
}

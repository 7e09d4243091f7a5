package cn.rongcloud.rce.ui.contact;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the contact screens read from the data layer: the friend requests and the user's own departments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsDataTest {
    private StandInServer server;
    private volatile boolean loggedIn;

    @Before
    public void setUp() {
        server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
        TaskManager.init(RuntimeEnvironment.getApplication(), new EABConfig.Builder().setAppServer("http://203.0.113.1/api/").build(), null);
        TaskManager.getInstance().initTasks();
        AuthTask.getInstance().clearLoginStateObserver();
        AuthTask.getInstance().addLoginStateObserver(new AuthTask.LoginStateObserver() {
            @Override
            public void onLoginSuccess() {
                loggedIn = true;
            }

            @Override
            public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
            }

            @Override
            public void onInactive() {
            }

            @Override
            public void onReLogin(ITask.ReLoginType reLoginType) {
            }

            @Override
            public void onConnectSuccess() {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ecloud.server");
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static class Result<T> extends SimpleResultCallback<T> {
        volatile boolean done;
        volatile T value;

        @Override
        public void onSuccessOnUiThread(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailOnUiThread(RceErrorCode errorCode) {
            done = true;
        }

        T await() throws Exception {
            waitUntil(() -> done);
            return value;
        }
    }

    private void login(String account, String password) throws Exception {
        AuthTask.getInstance().login(account, password, LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> loggedIn);
    }

    private List<FriendRequestInfo> requests() throws Exception {
        Result<List<FriendRequestInfo>> result = new Result<>();
        FriendTask.getInstance().getFriendRequestList(result);
        return result.await();
    }

    @Test
    public void aRequestToTheUserIsListedWithTheAskerAndStaysWithThemOnceAccepted() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("id", "fr1");
        request.addProperty("from", "s004");
        request.addProperty("to", "s002");
        request.addProperty("content", "我是王五");
        request.addProperty("state", 0);
        request.addProperty("update_dt", 1L);
        synchronized (server.data) {
            if (!server.data.has("friend_requests")) {
                server.data.add("friend_requests", new com.google.gson.JsonArray());
            }
            server.data.getAsJsonArray("friend_requests").add(request);
        }
        login("zhangsan", "zs123456");

        List<FriendRequestInfo> requests = requests();
        assertEquals(1, requests.size());
        assertEquals("s004", requests.get(0).getUserId());
        assertEquals(FriendStatus.INVITED, requests.get(0).getStatus());
        assertEquals("我是王五", requests.get(0).getContent());

        // Accepting is asking back; the server answers that the two are friends now.
        final Object[] answer = new Object[1];
        FriendTask.getInstance().inviteFriend("s004", "", new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                answer[0] = Boolean.TRUE;
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                answer[0] = errorCode;
            }
        });
        waitUntil(() -> answer[0] != null);
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, answer[0]);

        requests = requests();
        assertEquals(1, requests.size());
        assertEquals("s004", requests.get(0).getUserId());
        assertEquals(FriendStatus.ACCEPTED, requests.get(0).getStatus());
        assertTrue(FriendTask.getInstance().isFriend("s004"));
    }

    @Test
    public void myDepartmentIsTheLastNodeOfItsPath() throws Exception {
        login("lisi", "ls123456");
        Result<CompanyInfo> company = new Result<>();
        CompanyTask.getInstance().getCompanyInfo("c1", company);
        Result<List<OrganizationMemberInfo>> mine = new Result<>();
        OrganizationTask.getInstance().getOrganizationInfoUnderCompany("s003", company.await(), mine);

        List<OrganizationMemberInfo> infos = mine.await();
        assertEquals(1, infos.size());
        assertEquals("d2", infos.get(0).getId());
        assertEquals("c1", infos.get(0).getPath().get(0).getId());
        assertEquals("d2", infos.get(0).getPath().get(infos.get(0).getPath().size() - 1).getId());
    }
}

package cn.rongcloud.rce.lib;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "Create a group and list it", through GroupTask and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupTaskTest {
    private StandInServer server;
    private volatile boolean loggedIn;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("ecloud.server", server.baseUrl());
        TaskManager.init(RuntimeEnvironment.getApplication(),
                new EABConfig.Builder().setAppServer("http://203.0.113.1/api/").build(), null);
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
        AuthTask.getInstance().login("zhangsan", "zs123456", LoginStatus.LOGIN_STATUS.online);
        waitUntil(() -> loggedIn);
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
        volatile RceErrorCode error;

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

        Result<T> await() throws Exception {
            waitUntil(() -> done);
            return this;
        }
    }

    private static BooleanResultCallback asBoolean(final Result<Boolean> result) {
        return new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                result.onSuccessOnUiThread(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                result.onFailOnUiThread(errorCode);
            }
        };
    }

    @Test
    public void createGroupAndListIt() throws Exception {
        String groupId = new Result<String>() {{
            GroupTask.getInstance().createGroup("周会", null, Arrays.asList("s003", "s004"), this);
        }}.await().value;

        JsonObject kept = null;
        for (JsonElement e : server.data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                kept = e.getAsJsonObject();
            }
        }
        assertEquals("[\"s002\",\"s003\",\"s004\"]", kept.get("member_ids").toString());

        GroupInfo info = new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo(groupId, this);
        }}.await().value;
        assertEquals("周会", info.getName());
        assertEquals("s002", info.getManagerId());
        assertEquals(3, (int) info.getMemberCnt());

        List<String> names = new ArrayList<>();
        for (GroupMemberInfo member : new Result<List<GroupMemberInfo>>() {{
            GroupTask.getInstance().getGroupMemberList(groupId, this);
        }}.await().value) {
            names.add(member.getName());
        }
        assertEquals(Arrays.asList("张三", "李四", "王五"), names);

        List<SearchGroupInfo> found = new Result<List<SearchGroupInfo>>() {{
            GroupTask.getInstance().searchGroupFromDb("zhouh", false, this);
        }}.await().value;
        assertEquals(1, found.size());
        assertEquals(groupId, found.get(0).getId());

        Result<Boolean> favorite = new Result<>();
        GroupTask.getInstance().addFavGroup(Arrays.asList(groupId), asBoolean(favorite));
        favorite.await();
        assertTrue(favorite.value);
        assertEquals(groupId, new Result<List<cn.rongcloud.rce.lib.model.FavGroupInfo>>() {{
            GroupTask.getInstance().getFavGroupList(this);
        }}.await().value.get(0).getId());
    }

    @Test
    public void unknownGroupAndManagerOnlyChangesAreRefused() throws Exception {
        assertEquals(RceErrorCode.GROUP_NOT_FOUND, new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo("g-none", this);
        }}.await().error);
        // g2 is managed by s003; zhangsan is not even a member, s002 manages g1
        Result<Boolean> transfer = new Result<>();
        GroupTask.getInstance().transferGroupManager("g2", "s002", asBoolean(transfer));
        transfer.await();
        assertEquals(RceErrorCode.NOT_PERMITTED, transfer.error);
    }
}

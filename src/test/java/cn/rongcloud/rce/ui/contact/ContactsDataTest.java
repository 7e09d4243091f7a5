/*
 * Tests the data-layer calls behind the contact screens, against the server's data held in
 * server.data. One test adds a pending friend request from s004 to s002 under that data's lock,
 * logs in, and reads it back through FriendTask. Inviting s004 back must return
 * FRIEND_ALREADY_CREATED, yet leave the request accepted and s004 a friend, and emptying the
 * server's list must drop the request locally too. The other test logs in as s003 and checks that
 * its one department and that department's path come back under company c1.
 */
package cn.rongcloud.rce.ui.contact;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.FriendRequestInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the contact screens read from the data layer: the friend requests and the user's own departments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsDataTest extends WithTasks {
    /**
     * Each call asks FriendTask for the list again and blocks on the result, so a change made on
     * the server shows up on the next call.
     */
    private List<FriendRequestInfo> requests() throws Exception {
        Result<List<FriendRequestInfo>> result = new Result<>();
        FriendTask.getInstance().getFriendRequestList(result);
        return result.await().value;
    }

    /** The one request between the user and this other user (the area's data has another one, from s013). */
    private FriendRequestInfo from(String userId) throws Exception {
        // Fails if two requests share the user id, and returns null when none matches, which is
        // what the last assertion of the test relies on.
        FriendRequestInfo found = null;
        for (FriendRequestInfo info : requests()) {
            if (info.getUserId().equals(userId)) {
                assertEquals(null, found);
                found = info;
            }
        }
        return found;
    }

    @Test
    public void aRequestToTheUserIsListedWithTheAskerAndStaysWithThemOnceAccepted() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("id", "fr1");
        request.addProperty("from", "s004");
        request.addProperty("to", "s002");
        request.addProperty("content", "我是王五");
        // State 0 comes back as FriendStatus.INVITED, and update_dt 1 must come back unchanged as
        // the update time.
        request.addProperty("state", 0);
        request.addProperty("update_dt", 1L);
        // server.data is changed only while holding its lock. The friend_requests array is created
        // first if the data has none, so the add never hits a missing key.
        synchronized (server.data) {
            if (!server.data.has("friend_requests")) {
                server.data.add("friend_requests", new com.google.gson.JsonArray());
            }
            server.data.getAsJsonArray("friend_requests").add(request);
        }
        login("zhangsan", "zs123456");

        FriendRequestInfo asked = from("s004");
        assertEquals(FriendStatus.INVITED, asked.getStatus());
        assertEquals("我是王五", asked.getContent());
        // The server's times stay, and the list is latest first (the area's request is from 2024).
        assertEquals(1L, asked.getUpdateTime());
        // The new request's update time of 1 is older than the existing request's, so with
        // latest-first order the s013 request sits at index 0.
        assertEquals("s013", requests().get(0).getUserId());

        // Accepting is asking back; the server answers that the two are friends now.
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, new Answer() {{
            FriendTask.getInstance().inviteFriend("s004", "", this);
        }}.await().error);

        // Even though the invite reported an error, the request list must now show the request as
        // accepted.
        assertEquals(FriendStatus.ACCEPTED, from("s004").getStatus());
        assertTrue(FriendTask.getInstance().isFriend("s004"));

        // A request that the server no longer holds leaves the list too.
        synchronized (server.data) {
            // Replaces the whole array with an empty one, so the server holds no requests at all
            // when the list is read again.
            server.data.add("friend_requests", new com.google.gson.JsonArray());
        }
        assertEquals(null, from("s004"));
    }

    @Test
    public void myDepartmentIsTheLastNodeOfItsPath() throws Exception {
        login("lisi", "ls123456");
        Result<CompanyInfo> company = new Result<>();
        CompanyTask.getInstance().getCompanyInfo("c1", company);
        Result<List<OrganizationMemberInfo>> mine = new Result<>();
        // The company info is awaited first and passed in, so the lookup runs against c1's full
        // info.
        OrganizationTask.getInstance().getOrganizationInfoUnderCompany("s003", company.await().value, mine);

        List<OrganizationMemberInfo> infos = mine.await().value;
        assertEquals(1, infos.size());
        assertEquals("d2", infos.get(0).getId());
        assertEquals("c1", infos.get(0).getPath().get(0).getId());
        // The path starts at company c1 and ends at d2 itself, so the last node is the member's
        // own department.
        assertEquals("d2", infos.get(0).getPath().get(infos.get(0).getPath().size() - 1).getId());
    }
}

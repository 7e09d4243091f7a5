/*
 * Creates a group as s002 through GroupTask and follows it into the server's JSON, the group info,
 * the member list, the local search and the favourites list. It then checks that an unknown group
 * and a manager transfer by a non-manager are refused. Task calls go through Result and Answer
 * callbacks awaited in the test.
 */
package cn.rongcloud.rce.lib;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.SearchGroupInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "Create a group and list it", through GroupTask and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupTaskTest extends WithTasks {
    @Before
    public void setUp() throws Exception {
        login("zhangsan", "zs123456");
    }

    @Test
    public void createGroupAndListIt() throws Exception {
        // Creating a group with two invited members yields the new group's id, and the creator is
        // added as well.
        String groupId = new Result<String>() {{
            GroupTask.getInstance().createGroup("周会", null, Arrays.asList("s003", "s004"), this);
        }}.await().value;

        JsonObject kept = null;
        // The loop keeps the last match. If no group has the id, kept stays null and the next line
        // fails with a NullPointerException.
        for (JsonElement e : server.data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(groupId)) {
                kept = e.getAsJsonObject();
            }
        }
        // The stored members start with the creator s002, followed by the invited ids in order.
        assertEquals("[\"s002\",\"s003\",\"s004\"]", kept.get("member_ids").toString());

        GroupInfo info = new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo(groupId, this);
        }}.await().value;
        assertEquals("周会", info.getName());
        // The creator becomes manager, and the member count of 3 includes the creator.
        assertEquals("s002", info.getManagerId());
        assertEquals(3, (int) info.getMemberCnt());

        List<String> names = new ArrayList<>();
        for (GroupMemberInfo member : new Result<List<GroupMemberInfo>>() {{
            GroupTask.getInstance().getGroupMemberList(groupId, this);
        }}.await().value) {
            names.add(member.getName());
        }
        // Names come back in the stored member order, creator first.
        assertEquals(Arrays.asList("张三", "李四", "王五"), names);

        List<SearchGroupInfo> found = new Result<List<SearchGroupInfo>>() {{
            // zhouh is a prefix of the group name's pinyin, and it finds exactly the new group in
            // the local database.
            GroupTask.getInstance().searchGroupFromDb("zhouh", false, this);
        }}.await().value;
        assertEquals(1, found.size());
        assertEquals(groupId, found.get(0).getId());

        assertTrue(new Answer() {{
            GroupTask.getInstance().addFavGroup(Arrays.asList(groupId), this);
        }}.await().yes);
        List<cn.rongcloud.rce.lib.model.FavGroupInfo> favourites = new Result<List<cn.rongcloud.rce.lib.model.FavGroupInfo>>() {{
            GroupTask.getInstance().getFavGroupList(this);
        }}.await().value;
        // The new favourite is expected to be last in the list.
        assertEquals(groupId, favourites.get(favourites.size() - 1).getId());
    }

    @Test
    public void unknownGroupAndManagerOnlyChangesAreRefused() throws Exception {
        // A made-up group id is refused with GROUP_NOT_FOUND instead of giving an empty result.
        assertEquals(RceErrorCode.GROUP_NOT_FOUND, new Result<GroupInfo>() {{
            GroupTask.getInstance().getGroupInfo("g-none", this);
        }}.await().error);
        // g2 is managed by s003; zhangsan is not even a member, s002 manages g1
        assertEquals(RceErrorCode.NOT_PERMITTED, new Answer() {{
            GroupTask.getInstance().transferGroupManager("g2", "s002", this);
        }}.await().error);
    }
}

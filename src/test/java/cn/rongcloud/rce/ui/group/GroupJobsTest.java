/*
 * Runs group jobs as the signed-in user s002 against the groups kept in server.data, then checks
 * both the screens and that JSON. Calls that report asynchronously are made inside an anonymous
 * Answer or Result whose initializer passes the object itself as the callback. await() then blocks
 * and exposes yes, error or value. Notices the server sends are read from conversation history and
 * rendered through their message providers, so the visible summary text is what gets checked.
 * Helpers look up a group, its member ids, the history, the rows of a member list and the visible
 * texts of a view tree.
 */
package cn.rongcloud.rce.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupJoinApprovalInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupMemberMuteInfo;
import cn.rongcloud.rce.lib.model.SearchStaffInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.provider.GroupJoinVerifyNotifyMessageProvider;
import cn.rongcloud.rce.provider.GroupMemberChangedNotifyMessageProvider;
import cn.rongcloud.rce.provider.GroupNotifyMessageProvider;
import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.group.search.activities.GroupMemberListEditActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 张三's (s002) group jobs on the stand-in server's groups (more-groups.json): create, details, management, joining, members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GroupJobsTest extends InChat {

    @Test
    public void createsWithAGivenOrAMadeUpNameAndTellsTheMembers() throws Exception {
        // The member list holds s003, s004 and the creator s002 itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGroupInfoActivity.class)
                .putStringArrayListExtra(SetGroupInfoActivity.GROUP_MEMBERS, new ArrayList<>(Arrays.asList("s003", "s004", "s002")));
        ActivityController<SetGroupInfoActivity> screen = Robolectric.buildActivity(SetGroupInfoActivity.class, intent).setup();
        SetGroupInfoActivity set = screen.get();
        // The screen fills its private groupMembers field in the background, so the form is only
        // used once that field is set.
        waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(set, "groupMembers") != null);
        // The group count is taken before the rejected attempt, so the test can show that no group
        // was created.
        int groups = server.data.getAsJsonArray("groups").size();
        ((ClearWriteEditText) set.findViewById(R.id.editGroupName)).setText("A");
        // A one-character name is refused with the length toast, and the count below stays the
        // same.
        set.findViewById(R.id.bt_create_group).performClick();
        assertEquals(set.getString(R.string.rce_group_name_length_error), ShadowToast.getTextOfLatestToast());
        assertEquals(groups, server.data.getAsJsonArray("groups").size());

        ((ClearWriteEditText) set.findViewById(R.id.editGroupName)).setText("");
        // With an empty name the group is still created, named from the three members' display
        // names joined by 、.
        set.findViewById(R.id.bt_create_group).performClick();
        // A successful creation finishes the screen with a result intent that carries the new
        // group's name and id.
        waitUntil(set::isFinishing);
        Intent result = Shadows.shadowOf(set).getResultIntent();
        assertEquals("张三、李四、王五", result.getStringExtra(Const.NAME));
        String groupId = result.getStringExtra(Const.TARGET_ID);
        assertEquals("张三、李四、王五", group(groupId).get("name").getAsString());
        // The creation notice arrives in the group's history asynchronously, so the test polls
        // before reading message 0.
        waitUntil(() -> !history(Conversation.ConversationType.GROUP, groupId).isEmpty());
        // The server's notice shows through its provider.
        assertEquals("你创建了群组", new GroupNotifyMessageProvider().getContentSummary(set,
                (GroupNotifyMessage) history(Conversation.ConversationType.GROUP, groupId).get(0).getContent()).toString());
        screen.destroy();
    }

    @Test
    public void renamesRefusingEmptyAndShortNamesSetsTheAliasAndPublishesANotice() throws Exception {
        ActivityController<ChangeGroupNameActivity> rename = Robolectric.buildActivity(ChangeGroupNameActivity.class,
                forGroup(ChangeGroupNameActivity.class).putExtra(Const.GROUP_NAME, "产品讨论组")).setup();
        ChangeGroupNameActivity change = rename.get();
        ClearWriteEditText name = change.findViewById(R.id.changeGroupName);
        TextView save = change.findViewById(R.id.tv_custom_nav_option);
        // A name of blanks leaves save unclickable, so it can't be submitted at all.
        name.setText("  ");
        assertFalse(save.isClickable());
        // "A" makes save clickable, but the click is refused with the length toast and the screen
        // stays open.
        name.setText("A");
        save.performClick();
        assertEquals(change.getString(R.string.rce_group_name_length_error), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        name.setText("产品研发组");
        // Moves the system clock on by a second, so the two clicks on save are a second apart in
        // system time.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        save.performClick();
        waitUntil(change::isFinishing);
        assertEquals("产品研发组", group("s9-g1").get("name").getAsString());
        rename.destroy();

        // The alias screen gets the group id twice: under TARGET_ID from forGroup and under
        // GROUP_ID.
        ActivityController<UpdateGroupAliasActivity> aliasScreen = Robolectric.buildActivity(UpdateGroupAliasActivity.class,
                forGroup(UpdateGroupAliasActivity.class).putExtra(Const.GROUP_ID, "s9-g1")).setup();
        ((ClearWriteEditText) aliasScreen.get().findViewById(R.id.updateGroupAlias)).setText("产品张三");
        aliasScreen.get().findViewById(R.id.tv_custom_nav_option).performClick();
        waitUntil(aliasScreen.get()::isFinishing);
        // The alias is stored in the group's nick_names object, keyed by the member id s002.
        assertEquals("产品张三", group("s9-g1").getAsJsonObject("nick_names").get("s002").getAsString());
        aliasScreen.destroy();

        ActivityController<GroupNoticeEditActivity> noticeScreen = Robolectric.buildActivity(GroupNoticeEditActivity.class,
                forGroup(GroupNoticeEditActivity.class).putExtra(Const.GROUP_ID, "s9-g1")).setup();
        ((TextView) noticeScreen.get().findViewById(R.id.editText_notice)).setText("周三评审");
        // Saving the notice first shows a dialog, and only its positive button commits. The server
        // updates afterwards, so the test polls for the new text.
        noticeScreen.get().findViewById(R.id.tv_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rce_general_positive).performClick();
        waitUntil(() -> "周三评审".equals(group("s9-g1").get("notice").getAsString()));
        noticeScreen.destroy();
    }

    @Test
    public void ownerManagesAndNoLongerOnceOwnershipIsGiven() throws Exception {
        // Each setting is made as the owner and must report yes before the next one starts, so
        // they are applied in this order.
        assertTrue(new Answer() {{
            GroupTask.getInstance().setOperationGroupOwnerOnly("s9-g1", true, this);
        }}.await().yes);
        assertTrue(new Answer() {{
            GroupTask.getInstance().updateGroupPermission("s9-g1", GroupTask.GroupJoinVerify.VERIFY_ON, this);
        }}.await().yes);
        assertTrue(new Answer() {{
            GroupTask.getInstance().setGroupMuteStatus("s9-g1", GroupTask.GroupMuteStatus.MUTE_ON, this);
        }}.await().yes);
        allowWangWuToSpeak();
        JsonObject g = group("s9-g1");
        // After the three calls the group's JSON shows permission_invite_member 1, with
        // join_verify and is_mute both true.
        assertEquals(1, g.get("permission_invite_member").getAsInt());
        assertTrue(g.get("join_verify").getAsBoolean() && g.get("is_mute").getAsBoolean());
        ActivityController<GroupMuteActivity> mute = Robolectric.buildActivity(GroupMuteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMuteActivity.class).putExtra(Const.GROUP_ID, "s9-g1")).setup();
        // The detail text of the mute-list item counts the members who may speak. Whitelisting
        // s004 gives "1 人".
        TextView speakers = mute.get().findViewById(R.id.liv_group_mute_list).findViewById(R.id.tv_detail);
        waitUntil(() -> "1 人".contentEquals(speakers.getText()));
        mute.destroy();
        // Allowed to speak while all are muted: told as free (群主已开启全员禁言, then 王五 已被解除禁言).
        waitUntil(() -> {
            List<Message> told = history(Conversation.ConversationType.GROUP, "s9-g1");
            return !told.isEmpty() && told.get(0).getContent() instanceof GroupNotifyMessage
                    && ((GroupNotifyMessage) told.get(0).getContent()).getActionType() == GroupNotifyMessage.GroupActionType.ACTION_MUTE_REMOVE;
        });

        assertTrue(new Answer() {{
            GroupTask.getInstance().transferGroupManager("s9-g1", "s003", this);
        }}.await().yes);
        // The transfer shows in the server data as manager_id s003.
        assertEquals("s003", group("s9-g1").get("manager_id").getAsString());
        // No longer the owner: neither another transfer nor, with inviting left to the owner, an invitation.
        assertEquals(RceErrorCode.GROUP_OPERATION_MANAGER_ONLY, new Answer() {{
            GroupTask.getInstance().transferGroupManager("s9-g1", "s002", this);
        }}.await().error);
        assertEquals(RceErrorCode.GROUP_OPERATION_MANAGER_ONLY, new Result<GroupInviteInfo>() {{
            GroupTask.getInstance().addMemberToGroup("s9-g1", Collections.singletonList("s009"), this);
        }}.await().error);
    }

    @Test
    public void theMuteScreensCountFollowsTheMembersAllowedToSpeak() throws Exception {
        assertTrue(new Answer() {{
            GroupTask.getInstance().setGroupMuteStatus("s9-g1", GroupTask.GroupMuteStatus.MUTE_ON, this);
        }}.await().yes);
        ActivityController<GroupMuteActivity> mute = Robolectric.buildActivity(GroupMuteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMuteActivity.class).putExtra(Const.GROUP_ID, "s9-g1")).setup();
        TextView speakers = mute.get().findViewById(R.id.liv_group_mute_list).findViewById(R.id.tv_detail);
        // Everyone is muted and nobody is whitelisted yet, so the count starts at "0 人".
        waitUntil(() -> "0 人".contentEquals(speakers.getText()));
        // The list of those who may speak opens over the screen (it pauses), adds 王五 and closes (it resumes).
        mute.get().findViewById(R.id.liv_group_mute_add).performClick();
        // pause and resume mimic the list screen covering this one and closing. The count only
        // reaches "1 人" if it is read again on resume.
        mute.pause();
        allowWangWuToSpeak();
        mute.resume();
        waitUntil(() -> "1 人".contentEquals(speakers.getText()));
        mute.destroy();
    }

    @Test
    public void joinsAtOnceOrAsksTheOwnerWhoDecides() throws Exception {
        // The deep link carries a key that QRCodeManager encodes from the group id s9-g3 and the
        // member id s004.
        ActivityController<JoinGroupStatusActivity> open = Robolectric.buildActivity(JoinGroupStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinGroupStatusActivity.class)
                        .setData(android.net.Uri.parse("rce://group/join?key=" + cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager.generateEncodeGroupQR("s9-g3", "s004")))).setup();
        TextView button = open.get().findViewById(R.id.rce_join_status);
        waitUntil(() -> "读书会".contentEquals(((TextView) open.get().findViewById(R.id.rce_join_group_name)).getText()));
        // s9-g3 requires approval, so the button offers to apply. After the click it turns
        // disabled, and s002 is not yet a member.
        assertEquals(open.get().getString(R.string.rce_join_group_apply), button.getText().toString());
        button.performClick();
        waitUntil(() -> !button.isEnabled());
        assertFalse(members("s9-g3").contains("s002"));
        open.destroy();

        assertTrue(new Answer() {{
            // s9-g4 lets s002 in directly with an empty second argument, and the membership shows
            // in the data at once.
            GroupTask.getInstance().joinGroup("s9-g4", "", this);
        }}.await().yes);
        assertTrue(members("s9-g4").contains("s002"));

        // 李四 owns 读书会: he refuses 林丽 and lets 张三 in; 张三 can't decide for a group he doesn't own.
        assertEquals(RceErrorCode.NOT_PERMITTED, new Answer() {{
            GroupTask.getInstance().handleGroupJoinApproval("s9-g3", "s011", true, this);
        }}.await().error);
        logout();
        loginConnected("lisi", "ls123456");
        // The owner sees two pending requests, from s011 and from s002.
        assertEquals(2, new Result<List<GroupJoinApprovalInfo>>() {{
            GroupTask.getInstance().getGroupJoinApprovalList(this);
        }}.await().value.size());
        assertTrue(new Answer() {{
            GroupTask.getInstance().handleGroupJoinApproval("s9-g3", "s011", false, this);
        }}.await().yes);
        assertTrue(new Answer() {{
            GroupTask.getInstance().handleGroupJoinApproval("s9-g3", "s002", true, this);
        }}.await().yes);
        // Refusing s011 and accepting s002 appends s002 to the end of the three existing member
        // ids.
        assertEquals(Arrays.asList("s003", "s004", "s010", "s002"), members("s9-g3"));
        // The requests reached him in the approval robot's chat.
        waitUntil(() -> !history(Conversation.ConversationType.PRIVATE, "robot_approval").isEmpty());
        assertEquals("王五 邀请 张三 加入群聊 读书会，等待群主确认", new GroupJoinVerifyNotifyMessageProvider().getContentSummary(
                RuntimeEnvironment.getApplication(), (GroupJoinVerifyNotifyMessage) history(Conversation.ConversationType.PRIVATE,
                        "robot_approval").get(0).getContent()).toString());
    }

    @Test
    public void listsMembersAndNeverOffersTheOwnerForRemoval() throws Exception {
        // visible() attaches the window, which lets isShown() in texts() return true for its
        // views.
        ActivityController<GroupMemberListEditActivity> all = Robolectric.buildActivity(GroupMemberListEditActivity.class,
                forGroup(GroupMemberListEditActivity.class).putExtra(Const.TARGET_ID, "s9-g2")).setup().visible();
        // Group s9-g2 has 12 members, so the list has 12 rows and the header reads 全部群成员(12).
        waitUntil(() -> rows(all.get()) == 12);
        assertTrue(texts(all.get().getWindow().getDecorView()).contains("全部群成员(12)"));
        all.destroy();

        ActivityController<GroupMemberListEditActivity> remove = Robolectric.buildActivity(GroupMemberListEditActivity.class,
                forGroup(GroupMemberListEditActivity.class).putExtra(Const.TARGET_ID, "s9-g1").putExtra(Const.IS_SELECT, true)).setup().visible();
        waitUntil(() -> rows(remove.get()) == 5);
        assertFalse(texts(remove.get().getWindow().getDecorView()).contains("张三"));
        remove.destroy();
        // Asked for anyway, the server keeps the owner.
        assertTrue(new Answer() {{
            // Of the two ids, only s007 is removed; s002 stays because it is the owner.
            GroupTask.getInstance().removeMemberFromGroup("s9-g1", Arrays.asList("s002", "s007"), this);
        }}.await().yes);
        assertEquals(Arrays.asList("s002", "s003", "s004", "s005", "s006"), members("s9-g1"));
        // Exactly one notice is expected, for the one member actually removed.
        waitUntil(() -> history(Conversation.ConversationType.GROUP, "s9-g1").size() == 1);
        assertEquals("你将周八移出了群组", new GroupMemberChangedNotifyMessageProvider().getContentSummary(RuntimeEnvironment.getApplication(),
                (GroupMemberChangedNotifyMessage) history(Conversation.ConversationType.GROUP, "s9-g1").get(0).getContent()).toString());
    }

    @Test
    public void searchFindsAMemberByHerNicknameInTheGroup() throws Exception {
        // The member list of s9-g2 is fetched and awaited before the search runs.
        new Result<List<GroupMemberInfo>>() {{
            GroupTask.getInstance().getGroupMemberList("s9-g2", this);
        }}.await();
        List<SearchStaffInfo> found = new Result<List<SearchStaffInfo>>() {{
            // The keyword matches the member's alias in the group, not her name. The match begins
            // at index 0 of the alias "市场-林丽".
            UserTask.getInstance().searchStaffFromGroup("市场", "s9-g2", this);
        }}.await().value;
        assertEquals(1, found.size());
        assertEquals("林丽", found.get(0).getName());
        assertEquals("市场-林丽", found.get(0).getAlias());
        assertEquals(0, found.get(0).getAliasMatchStart());
    }

    @Test
    public void aKnownMembersNameIsGivenAtOnceAndNotAnsweredAgain() throws Exception {
        // s004's staff info is fetched first, so getDisplayName can answer from it.
        new Result<StaffInfo>() {{
            UserTask.getInstance().getStaffInfo("s004", this);
        }}.await();
        Result<UserBasicInfo> fetched = new Result<>();
        // The name comes back as the return value; the fetched callback should never fire.
        assertEquals("王五", GroupTask.getInstance().getDisplayName("s9-g3", "s004", fetched));
        // An answer would come before this one's. The join notices' summaries post it to the conversation list,
        // which reads them again: answered each time, the data layer's thread would never be free.
        new Result<StaffInfo>() {{
            // Awaiting a second fetch gives the callback an ordered point to have arrived by, and
            // done must still be false.
            UserTask.getInstance().getStaffInfo("s004", this);
        }}.await();
        assertFalse(fetched.done);
    }

    /** The owner puts 王五 (s004) on the list of those who may speak in the muted group s9-g1. */
    private static void allowWangWuToSpeak() throws Exception {
        // A single member-mute entry with status MUTE_WHITELIST for s004, sent as the owner of
        // s9-g1; it must answer yes.
        GroupMemberMuteInfo speaker = new GroupMemberMuteInfo();
        speaker.setMemberId("s004");
        speaker.setMemberMuteStatus(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST);
        assertTrue(new Answer() {{
            GroupTask.getInstance().setMembersMuteStatus("s9-g1", Collections.singletonList(speaker), this);
        }}.await().yes);
    }

    /**
     * Builds an intent for the given screen with TARGET_ID set to s9-g1; callers add any other
     * extras they need.
     */
    private static Intent forGroup(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(Const.TARGET_ID, "s9-g1");
    }

    /**
     * Scans the groups array in server.data for a matching id and returns null when none matches.
     * Callers such as members() would then throw, because they dereference the result.
     */
    private JsonObject group(String id) {
        for (JsonElement e : server.data.getAsJsonArray("groups")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Keeps the ids in their stored order, which the list-equality asserts depend on.
     */
    private List<String> members(String id) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : group(id).getAsJsonArray("member_ids")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private static List<Message> history(Conversation.ConversationType type, String targetId) throws Exception {
        // Fetches up to 10 messages starting from the newest, because -1 is given as the oldest
        // message id, and askIm blocks until the callback returns them.
        return askIm(cb -> RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 10, cb));
    }

    private static int rows(Activity screen) {
        android.support.v7.widget.RecyclerView list = screen.findViewById(R.id.list_group_member);
        // Counts 0 while the adapter is not set yet, so waitUntil can poll before the list has
        // loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Walks the view tree depth-first and collects the text of every TextView that is shown, so
     * hidden views don't satisfy the contains checks.
     */
    private static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }
}

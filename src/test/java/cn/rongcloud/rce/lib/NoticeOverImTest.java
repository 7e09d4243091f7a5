/*
 * Drives friend requests, DING messages, group changes and public-service lookups through the task
 * singletons, switching the logged-in account to see what the server pushed to the other side.
 * setUp registers the app's message types with the IM client and installs a receive listener that
 * fills `received` and reposts each content on the default bus, where `Events` collects the data
 * layer's friend events into `busEvents`. Every test goes through loginAs, which logs the previous
 * account out of both servers, empties both lists and reconnects IM. awaitReceived and awaitEvent
 * then poll those lists for a wanted type.
 */
package cn.rongcloud.rce.lib;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.message.FriendNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupCommandMessage;
import cn.rongcloud.rce.lib.message.GroupJoinVerifyNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupMemberChangedNotifyMessage;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PinNotifyMessage;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendRelationship;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.PinCommentInfo;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.PinReceiverInfo;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import io.rong.eventbus.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Friends, DING messages, group changes and public services through the tasks and the stand-in
 * server; what the server tells other users reaches them over IM (received messages are posted on
 * the event bus, as the IM task does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeOverImTest extends WithTasks {
    /**
     * Written by the IM listener on whatever thread delivers messages and read by polling on the
     * test thread; CopyOnWriteArrayList lets awaitFirst iterate while messages arrive without a
     * ConcurrentModificationException.
     */
    private final List<Message> received = new CopyOnWriteArrayList<>();
    /**
     * Filled only by the two Events handlers and emptied on each loginAs, so an event found here
     * belongs to the account now logged in.
     */
    private final List<Object> busEvents = new CopyOnWriteArrayList<>();
    /**
     * The whole Message behind the latest awaitReceived result, kept because the content alone
     * lacks the conversation type and target id that the group test checks.
     */
    private volatile Message last;

    /** Keeps the data layer's events. */
    public class Events {
        /**
         * The bus picks handlers by the onEvent name and parameter type, so only these two event
         * classes reach busEvents; raw message contents posted by the listener do not.
         */
        public void onEvent(Event.FriendRequestEvent event) {
            busEvents.add(event);
        }

        public void onEvent(Event.FriendInfoEvent event) {
            busEvents.add(event);
        }
    }

    /**
     * One instance, so the object unregistered in tearDown is the same one registered in setUp.
     */
    private final Events subscriber = new Events();

    @Before
    public void setUp() throws Exception {
        // The client is initialized before the types and the listener are set on it.
        RongIMClient.init(RuntimeEnvironment.getApplication(), "test");
        // Registering lets incoming messages decode into these classes; awaitReceived matches on
        // the content's class, so a type left out here would never be found.
        RongIMClient.registerMessageType(FriendNotifyMessage.class);
        RongIMClient.registerMessageType(PinNotifyMessage.class);
        RongIMClient.registerMessageType(GroupNotifyMessage.class);
        RongIMClient.registerMessageType(GroupMemberChangedNotifyMessage.class);
        RongIMClient.registerMessageType(GroupNoticeMessage.class);
        RongIMClient.registerMessageType(GroupCommandMessage.class);
        RongIMClient.registerMessageType(GroupJoinVerifyNotifyMessage.class);
        // Records every message and reposts its content, so the data layer's own subscribers can
        // turn friend notices into the FriendRequestEvent and FriendInfoEvent awaited below;
        // returning true ends handling here.
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            received.add(message);
            EventBus.getDefault().post(message.getContent());
            return true;
        });
        // Registered after the listener is in place, before any test logs in.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        // The bus and the IM client are static and outlive this test instance, so the subscriber,
        // the session and the listener are all removed before the next test.
        EventBus.getDefault().unregister(subscriber);
        RongIMClient.getInstance().logout();
        RongIMClient.setOnReceiveMessageListener(null);
    }

    /** Logs the user in to the app server and to the IM server (after logging out whoever was in). */
    private void loginAs(String account, String password) throws Exception {
        // `events` is never cleared, so once any login in this test has succeeded, every later
        // switch first logs out of IM and then of the app server.
        if (events.contains("login")) {
            RongIMClient.getInstance().logout();
            // The initializer block runs inside the anonymous subclass's constructor, so `this` is
            // the callback handed to logout, and await blocks until it answers.
            new Answer() {{
                AuthTask.getInstance().logout(this);
            }}.await();
        }
        // Emptied before the new login so nothing meant for the previous account satisfies a wait;
        // messages held for the new account arrive after connecting and are kept.
        received.clear();
        busEvents.clear();
        login(account, password);
        // connectIm's result must equal the user id cached by the app-server login, so IM is
        // connected as the same user.
        assertEquals(CacheTask.getInstance().getUserId(), connectIm(CacheTask.getInstance().getIMToken()));
    }

    /**
     * Removes the matched message, so two calls for the same type give two different messages in
     * arrival order, as the DING test needs for its new and confirm notices.
     */
    private <T> T awaitReceived(Class<T> type) throws Exception {
        Message message = awaitFirst(received, m -> type.isInstance(m.getContent()));
        received.remove(message);
        last = message;
        return type.cast(message.getContent());
    }

    /**
     * Nothing is removed here; repeated calls for one type give the same first event.
     */
    private <T> T awaitEvent(Class<T> type) throws Exception {
        return type.cast(awaitFirst(busEvents, type::isInstance));
    }

    /** Waits until the list holds an item that passes the test; gives the first such item. */
    private static <E> E awaitFirst(List<E> list, java.util.function.Predicate<E> test) throws Exception {
        // Scans the whole list on each poll, so a match anywhere counts, not just the newest item.
        waitUntil(() -> {
            for (E item : list) {
                if (test.test(item)) {
                    return true;
                }
            }
            return false;
        });
        // Items are only removed from the test thread, so the match seen while waiting is still
        // there; the AssertionError is a guard that should not be reached.
        for (E item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        throw new AssertionError();
    }

    /**
     * Sorted so the comparisons do not depend on the order in which the server lists friends.
     */
    private static List<String> names(List<StaffInfo> staff) {
        List<String> names = new ArrayList<>();
        for (StaffInfo info : staff) {
            names.add(info.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void friendRequestReachesTheOtherAndAcceptingMakesBothFriends() throws Exception {
        // The inviting account is s002, as the operator id read by the other side shows.
        loginAs("zhangsan", "zs123456");
        assertTrue(new Answer() {{
            FriendTask.getInstance().inviteFriend("s005", "我是张三", this);
        }}.await().yes);
        // The sender sees INVITE, while the receiver checks the same pair further down and gets
        // INVITED.
        assertEquals(FriendStatus.INVITE, new Result<FriendRelationship>() {{
            FriendTask.getInstance().getFriendRelationShip("s005", this);
        }}.await().value.getStatus());

        loginAs("zhaoliu", "zl123456");
        FriendNotifyMessage request = awaitReceived(FriendNotifyMessage.class);
        assertEquals(FriendNotifyMessage.FriendActionType.ACTION_REQUEST, request.getActionType());
        assertEquals("s002", request.getOperatorId());
        assertEquals("我是张三", request.getContent());
        // The event and the task agree on one unread request.
        assertEquals(1, awaitEvent(Event.FriendRequestEvent.class).getRequestUnreadCount());
        assertEquals(1, FriendTask.getInstance().getFriendRequestUnreadCount());
        FriendRelationship relationship = new Result<FriendRelationship>() {{
            FriendTask.getInstance().getFriendRelationShip("s002", this);
        }}.await().value;
        assertFalse(relationship.isFriend());
        assertEquals(FriendStatus.INVITED, relationship.getStatus());

        // accepting: asking back the one who asked
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, new Answer() {{
            FriendTask.getInstance().inviteFriend("s002", "", this);
        }}.await().error);
        // Though the mutual invite answered with an error code, it made the two friends and
        // cleared the single unread request.
        assertTrue(FriendTask.getInstance().isFriend("s002"));
        assertEquals(0, FriendTask.getInstance().getFriendRequestUnreadCount());
        assertEquals(Collections.singletonList("张三"), names(new Result<List<StaffInfo>>() {{
            FriendTask.getInstance().getFriendList(this);
        }}.await().value));

        // Back on the inviter's side, the acceptance arrives as an ACTION_ACCEPT notice, and a
        // FriendInfoEvent names s005.
        loginAs("zhangsan", "zs123456");
        assertEquals(FriendNotifyMessage.FriendActionType.ACTION_ACCEPT, awaitReceived(FriendNotifyMessage.class).getActionType());
        assertEquals("s005", awaitEvent(Event.FriendInfoEvent.class).getFriendInfo().getId());
        assertTrue(FriendTask.getInstance().isFriend("s005"));
        // Two names: the new friend plus one the server already held for this account.
        assertEquals(Arrays.asList("赵六", "郑十"), names(new Result<List<StaffInfo>>() {{
            FriendTask.getInstance().getFriendList(this);
        }}.await().value));
        // A partial spelling of the new friend's account finds them as the first result.
        assertEquals("赵六", new Result<List<cn.rongcloud.rce.lib.model.SearchStaffInfo>>() {{
            FriendTask.getInstance().searchFriendsWithName("zhaol", this);
        }}.await().value.get(0).getName());

        assertTrue(new Answer() {{
            FriendTask.getInstance().deleteFriend("s005", this);
        }}.await().yes);
        // After deleting, the asynchronous isFriend reports false.
        assertFalse(new Result<Boolean>() {{
            FriendTask.getInstance().isFriend("s005", this);
        }}.await().value);
    }

    @Test
    public void dingReachesItsReceiversAndTheirConfirmationShowsToTheSender() throws Exception {
        loginAs("zhangsan", "zs123456");
        // One DING to two receivers starts with both unconfirmed, hence the count of 2.
        PinMessageInfo sent = new Result<PinMessageInfo>() {{
            PinTask.getInstance().sendPinMessage("明早九点评审", Arrays.asList("s003", "s004"), this);
        }}.await().value;
        assertEquals(2, sent.getUnConfirmCount());

        loginAs("lisi", "ls123456");
        // The receiver's notice carries the same pin id that the sender got back.
        PinNotifyMessage notice = awaitReceived(PinNotifyMessage.class);
        assertEquals(PinNotifyMessage.PinActionType.ACTION_NEW, notice.getActionType());
        assertEquals(sent.getId(), notice.getPinId());
        List<PinMessageInfo> inbox = new Result<List<PinMessageInfo>>() {{
            PinTask.getInstance().getPinMessages(PinTask.PinMessageType.INCOMING, this);
        }}.await().value;
        assertEquals("明早九点评审", inbox.get(0).getContent());
        assertEquals("s002", inbox.get(0).getCreatorId());
        assertFalse(inbox.get(0).isConfirmed());
        // Confirming and commenting both finish before the switch back, so the sender's view below
        // reflects them.
        assertTrue(new Answer() {{
            PinTask.getInstance().confirmPinMessage(sent.getId(), this);
        }}.await().yes);
        new Result<PinCommentInfo>() {{
            PinTask.getInstance().addPinComment(sent.getId(), "收到", this);
        }}.await();

        loginAs("zhangsan", "zs123456");
        // The confirm notice names the receiver who confirmed, s003.
        PinNotifyMessage confirmation = awaitReceived(PinNotifyMessage.class);
        assertEquals(PinNotifyMessage.PinActionType.ACTION_CONFIRM, confirmation.getActionType());
        assertEquals("s003", confirmation.getOperatorId());
        List<PinReceiverInfo> receivers = new Result<List<PinReceiverInfo>>() {{
            PinTask.getInstance().getPinReceivers(sent.getId(), this);
        }}.await().value;
        // Receivers come back in the order they were sent, so index 0 is the one who confirmed and
        // index 1 is still pending.
        assertEquals("s003", receivers.get(0).getUserId());
        assertTrue(receivers.get(0).isConfirmed());
        assertFalse(receivers.get(1).isConfirmed());
        // The outgoing list's unconfirmed count fell from 2 to 1.
        assertEquals(1, new Result<List<PinMessageInfo>>() {{
            PinTask.getInstance().getPinMessages(PinTask.PinMessageType.OUTGOING, this);
        }}.await().value.get(0).getUnConfirmCount());
        assertEquals("收到", new Result<List<PinCommentInfo>>() {{
            PinTask.getInstance().getPinComments(sent.getId(), this);
        }}.await().value.get(0).getContent());
    }

    @Test
    public void groupCreationAndRemovalReachTheMembersOverIm() throws Exception {
        loginAs("zhangsan", "zs123456");
        // Created with two members, one of whom is removed straight away.
        String groupId = new Result<String>() {{
            GroupTask.getInstance().createGroup("周会", null, Arrays.asList("s003", "s004"), this);
        }}.await().value;
        assertTrue(new Answer() {{
            GroupTask.getInstance().removeMemberFromGroup(groupId, Collections.singletonList("s004"), this);
        }}.await().yes);

        loginAs("wangwu", "ww123456");
        // Both notices wait for this account when it connects; awaitReceived takes the creation
        // first, then the removal, each by its type.
        GroupNotifyMessage created = awaitReceived(GroupNotifyMessage.class);
        assertEquals(GroupNotifyMessage.GroupActionType.ACTION_CREATE, created.getActionType());
        assertEquals(groupId, created.getGroupId());
        assertEquals("周会", created.getGroupName());
        assertEquals("张三", created.getOperatorName());
        assertEquals(Arrays.asList("s003", "s004"), created.getTargetUserIds());
        GroupMemberChangedNotifyMessage removed = awaitReceived(GroupMemberChangedNotifyMessage.class);
        assertEquals(GroupMemberChangedNotifyMessage.GroupActionType.ACTION_KICK, removed.getActionType());
        assertEquals(Collections.singletonList("王五"), removed.getTargetUserNames());
        // `last` is the removal message, which arrives in the new group's conversation.
        assertEquals(Conversation.ConversationType.GROUP, last.getConversationType());
        assertEquals(groupId, last.getTargetId());
    }

    @Test
    public void publicServiceWithItsMenuAndInput() throws Exception {
        loginAs("zhangsan", "zs123456");
        // The profile with menus has two top items, and the second holds a sub-menu.
        PublicServiceProfile profile = new Result<PublicServiceProfile>() {{
            PublicServiceTask.getInstance().getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, "ps_news", this);
        }}.await().value;
        assertEquals("公司新闻", profile.getName());
        assertEquals(2, profile.getMenuItems().size());
        assertEquals("历史通知", profile.getMenuItems().get(1).getSubMenuItems().get(0).getName());
        // isExtensionEnable answers synchronously after the profile fetch: false for the service
        // with menus, true for the one without.
        assertFalse(PublicServiceTask.getInstance().isExtensionEnable("ps_news"));
        assertTrue(new Result<PublicServiceProfile>() {{
            PublicServiceTask.getInstance().getPublicServiceProfile(Conversation.PublicServiceType.APP_PUBLIC_SERVICE, "ps_it", this);
        }}.await().value.getMenuItems().isEmpty());
        assertTrue(PublicServiceTask.getInstance().isExtensionEnable("ps_it"));
        // An unknown service id is refused with INVALID_PARAMETER.
        assertEquals(RceErrorCode.INVALID_PARAMETER, new Result<PublicServiceInfo>() {{
            PublicServiceTask.getInstance().getPublicServiceInfo("ps_none", this);
        }}.await().error);

        // With the server stopped, the info for the service fetched earlier still comes back, so
        // it is read from what the data layer stored.
        server.stop();
        assertEquals("https://news.yunfan.example/", new Result<PublicServiceInfo>() {{
            PublicServiceTask.getInstance().getPublicServiceInfo("ps_news", this);
        }}.await().value.getHomePageUrl());
    }

    @Test
    public void refusals() throws Exception {
        loginAs("zhangsan", "zs123456");
        // Inviting a user id the server does not know.
        assertEquals(RceErrorCode.USER_NOT_FOUND, new Answer() {{
            FriendTask.getInstance().inviteFriend("s999", "hi", this);
        }}.await().error);
        // s009 is already this account's friend, so the invite is refused.
        assertEquals(RceErrorCode.FRIEND_ALREADY_CREATED, new Answer() {{
            FriendTask.getInstance().inviteFriend("s009", "hi", this);
        }}.await().error);
        assertEquals(RceErrorCode.USER_NOT_FOUND, new Result<cn.rongcloud.rce.lib.model.FriendInfo>() {{
            FriendTask.getInstance().searchFriendsWithMobile("13900000000", this);
        }}.await().error);
        assertEquals("王五", new Result<cn.rongcloud.rce.lib.model.FriendInfo>() {{
            FriendTask.getInstance().searchFriendsWithMobile("13800000004", this);
        }}.await().value.getName());
        // A DING whose only receiver is the sender, s002, is refused.
        assertEquals(RceErrorCode.INVALID_PARAMETER, new Result<PinMessageInfo>() {{
            PinTask.getInstance().sendPinMessage("没人收", Collections.singletonList("s002"), this);
        }}.await().error);
        String pinId = new Result<PinMessageInfo>() {{
            PinTask.getInstance().sendPinMessage("周报", Collections.singletonList("s003"), this);
        }}.await().value.getId();
        // The sender of a DING may not confirm it; only its receivers do.
        assertEquals(RceErrorCode.NOT_PERMITTED, new Answer() {{
            PinTask.getInstance().confirmPinMessage(pinId, this);
        }}.await().error);
    }
}

/*
 * Tests PickManager, a singleton shared by all pick screens. setUp logs in, waits for organization
 * data, starts a pick with s003 already checked, a limit of 5 and the
 * self-uncheckable-but-included flag, and installs a listener that records picks and overflows.
 * Tests then check departments and staff through PickManager directly, or tap rows in the picked
 * list fragment and in the group, contact card, friend and forward pick screens. Rows are found
 * only after forcing a measure and layout, and tearDown shuts the pick down so the next test
 * starts fresh.
 */
package cn.rongcloud.rce.ui.picker;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.contact.ContactCardSinglePickActivity;
import cn.rongcloud.rce.ui.forward.ForwardConst;
import cn.rongcloud.rce.ui.forward.ForwardSelectContactActivity;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;
import cn.rongcloud.rce.ui.utils.Const;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import cn.rongcloud.rce.ui.picker.organization.CheckStatus;
import cn.rongcloud.rce.ui.picker.organization.PickedStaffListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A pick session as the pick screens run it: department check, limit, picked list and removal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickSessionTest extends WithTasks {
    /**
     * Holds every id the listener reports in order; isPick is not looked at, so an id appears here
     * whether it was checked or unchecked.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Holds the limit passed to the over-limit callback, or -1 while no overflow has been
     * reported.
     */
    private int overLimit = -1;

    @Before
    public void setUp() throws Exception {
        login("zhangsan", "zs123456");
        // A non-empty organization path for s005 shows that department data is loaded before any
        // department is checked.
        waitUntil(() -> !OrganizationTask.getInstance().getOrganizationPath("s005").isEmpty());

        // Self (s002) is left out of the picks but takes one place: 5 - 1 = 4 for others, s003 among them.
        PickManager.getInstance().startPick(Arrays.asList("s003"), null, 5,
                PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
        // This listener receives both the per-pick callback and the limit callback for the session
        // started above.
        PickManager.getInstance().setPickStaffListener(new PickStaffListener() {
            @Override
            public void onPickStaff(List<String> staffIds, boolean isPick) {
                picked.addAll(staffIds);
            }

            @Override
            public void onPickStaffOverMaxLimit(int limit) {
                overLimit = limit;
            }
        });
        // As the organization screen does when it opens: paths of the picked staff.
        PickManager.getInstance().setCompanyCheckedStaffIds("c1", PickManager.getInstance().getCheckedStaffIds());
    }

    @After
    public void tearDown() {
        PickManager.getInstance().shutdownPick();
    }

    @Test
    public void departmentPickStopsAtTheLimit() throws Exception {
        final PickManager pickManager = PickManager.getInstance();
        pickManager.checkOrganization("d2", true);
        waitUntil(() -> picked.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("s003", "s004", "s005")), pickManager.getCheckedStaffIds());
        assertEquals(CheckStatus.CHECKED,
                pickManager.getOrganizationMemberCheckStatus(OrganizationTask.getInstance().getOrganizationInfo("d2")));
        assertEquals(CheckStatus.PART_CHECKED,
                pickManager.getOrganizationMemberCheckStatus(OrganizationTask.getInstance().getOrganizationInfo("d1")));

        pickManager.checkStaff("s006", true);
        waitUntil(() -> picked.contains("s006"));
        pickManager.checkStaff("s007", true);
        // The limit reported is 4, not 5, since self takes one of the five places.
        waitUntil(() -> overLimit == 4);
        assertEquals(new HashSet<>(Arrays.asList("s002", "s003", "s004", "s005", "s006")),
                pickManager.getCheckedStaffIdsIncludeSelf());
    }

    @Test
    public void pickedListShowsPathAndRemoves() throws Exception {
        PickManager.getInstance().checkStaff("s004", true);
        waitUntil(() -> picked.contains("s004"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PickedStaffListFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without this explicit measure and layout, Robolectric creates no child views, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        String name = ((TextView) row.itemView.findViewById(R.id.rce_title)).getText().toString();
        assertEquals("技术部 > 移动开发组", ((TextView) row.itemView.findViewById(R.id.rce_detail)).getText().toString());

        row.itemView.findViewById(R.id.rce_delete).performClick();
        // The row order is not asserted, so the id to be removed is taken from the row's title.
        final String removedId = "李四".equals(name) ? "s003" : "s004";
        waitUntil(() -> !PickManager.getInstance().getCheckedStaffIds().contains(removedId));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(PickManager.getInstance().getCheckedStaffIds().contains(removedId));
    }

    /** The group chat's multi-pick: a tap on a star contact's row checks it, a second tap unchecks it. */
    @Test
    public void starContactRowTapPicks() throws Exception {
        // The group screen is opened with a limit of 1000 and self-check flag 1.
        Intent intent = new Intent(RuntimeEnvironment.application, CreateGroupActivity.class)
                .putExtra(BasePickActivity.LIMIT, 1000).putExtra(BasePickActivity.SELF_CHECK_FLAG, 1);
        ActivityController<CreateGroupActivity> screen = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup();
        CreateGroupActivity activity = screen.get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView count = activity.findViewById(R.id.selectedContactsCountTextView);
        waitUntil(() -> starRow(list, "王五") != null);
        starRow(list, "王五").performClick();
        waitUntil(() -> "已选择1人".equals(count.getText().toString()));
        // Only s004 is checked, not setUp's s003, so opening this screen started a new pick
        // session in place of the old one.
        assertEquals(new HashSet<>(Arrays.asList("s004")), PickManager.getInstance().getCheckedStaffIds());
        starRow(list, "王五").performClick();
        // A second tap on the same row must bring the count back to zero.
        waitUntil(() -> "已选择0人".equals(count.getText().toString()));
        // Closed, so that its list no longer hears the tasks' notices after this test.
        screen.destroy();
    }

    /** The single pick (the chat's contact card): one tap on a contact picks it and closes with it as the result. */
    @Test
    public void singlePickReturnsTheTappedContact() throws Exception {
        // Opening the contact card single pick and tapping a row must finish the activity with a
        // result intent.
        ActivityController<ContactCardSinglePickActivity> screen = Robolectric.buildActivity(ContactCardSinglePickActivity.class).setup();
        ContactCardSinglePickActivity activity = screen.get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> titledRow(list, "王五") != null);
        titledRow(list, "王五").performClick();
        waitUntil(activity::isFinishing);
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        // The picked contact comes back as a UserInfo parcelable under Const.CONTACT, carrying
        // both id and name.
        UserInfo picked = result.getParcelableExtra(Const.CONTACT);
        assertEquals("s004", picked.getUserId());
        assertEquals("王五", picked.getName());
        screen.destroy();
    }

    /**
     * The single pick's friend list (no row of the pick screen's list leads to it, so it is opened as its item
     * would): no new-friends row, and a tap on the friend 郑十 picks him.
     */
    @Test
    public void friendSinglePickReturnsTheFriend() throws Exception {
        ActivityController<ContactCardSinglePickActivity> screen = Robolectric.buildActivity(ContactCardSinglePickActivity.class).setup();
        ContactCardSinglePickActivity activity = screen.get();
        // The friend list is opened by calling the item's click handler directly, and the looper
        // is idled so the fragment transaction runs.
        activity.onMyFriendItemClick();
        ShadowLooper.idleMainLooper();
        // The friend list is taken to be the last fragment the manager holds after that
        // transaction.
        List<android.support.v4.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
        View friendList = shown.get(shown.size() - 1).getView();
        // isShown is false when the new-friends row or any of its parents is not visible.
        assertFalse(friendList.findViewById(R.id.rl_new_friend).isShown());
        final RecyclerView friends = friendList.findViewById(R.id.recyclerView);
        waitUntil(() -> titledRow(friends, "郑十") != null);
        titledRow(friends, "郑十").performClick();
        waitUntil(activity::isFinishing);
        UserInfo picked = org.robolectric.Shadows.shadowOf(activity).getResultIntent().getParcelableExtra(Const.CONTACT);
        // The tapped friend comes back in the result as s009.
        assertEquals("s009", picked.getUserId());
        screen.destroy();
    }

    /**
     * Forwarding's contact pick, limit 10 less the group chat already chosen: a department past the rest is refused
     * whole, as is one staff past it.
     */
    @Test
    public void forwardPickRefusesPastItsLimit() throws Exception {
        // The group chat already chosen fills one of the 10 places.
        SelectedContactInfo group = new SelectedContactInfo();
        group.setId("g1");
        group.setConversationType(Conversation.ConversationType.GROUP);
        Intent intent = new Intent(RuntimeEnvironment.application, ForwardSelectContactActivity.class).putExtra("limit", 10)
                .putParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS, new ArrayList<>(Arrays.asList(group)));
        ActivityController<ForwardSelectContactActivity> screen = Robolectric.buildActivity(ForwardSelectContactActivity.class, intent).setup();
        PickManager pickManager = PickManager.getInstance();
        pickManager.checkOrganization("d1", true); // 6: the general manager is left out
        // d1 adds six staff, so seven of ten places are used. d4 is then refused whole with a
        // toast. Of the four staff checked one by one, s009 to s011 fill the remaining three
        // places, making nine staff plus the group, and s012 is left out.
        waitUntil(() -> pickManager.getCheckedStaffIds().size() == 6);
        pickManager.checkOrganization("d4", true);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("最多只能选择10个聊天", ShadowToast.getTextOfLatestToast());
        for (String id : new String[]{"s009", "s010", "s011", "s012"}) {
            pickManager.checkStaff(id, true);
        }
        waitUntil(() -> pickManager.getCheckedStaffIds().size() == 9);
        // The looper is idled after the count reaches nine so that any late pick of s012 would
        // already have shown before it is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(pickManager.getCheckedStaffIds().contains("s012"));
        screen.destroy();
    }

    /**
     * Lays the list out at a fixed 720 by 2000 so Robolectric creates row views, then returns the
     * first laid-out row whose rce_title equals name, or null. Rows not laid out are not searched,
     * which is why callers wait for a non-null result.
     */
    private static View titledRow(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.rce_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Works like titledRow, but skips rows that have no check_iv, so only rows of the multi-pick
     * list that carry a check mark can match.
     */
    private static View starRow(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.rce_title);
            if (row.findViewById(R.id.check_iv) != null && title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        return null;
    }
}

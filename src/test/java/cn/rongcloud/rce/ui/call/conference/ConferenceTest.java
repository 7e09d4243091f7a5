/*
 * Covers the conference flow of s002 across the contact picker, the picked-participant list, the
 * call-opening screen and the conference screen, with PickManager's selection shared by all of
 * them. Two staff are checked directly in PickManager and two phone contacts by tapping rows of
 * the picker's phone list. One of the four is then removed in the picked list. The test starts the
 * phone conference, lets the server answer for the remaining staff member and reads the status
 * list off the screen. A second conference is refused while the first runs, and hanging up marks
 * the conference ended in the server's data.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.PhoneContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.call.CallOpeningActivity;
import cn.rongcloud.rce.ui.chat.InChat;
import cn.rongcloud.rce.ui.picker.PickManager;
import standin.server.CallRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 张三 (s002) picks staff and phone contacts, removes one, starts a phone conference and sees who joined. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ConferenceTest extends InChat {
    @Test
    public void pickedPeopleAreCalledAndTheStatusListShowsWhoJoined() throws Exception {
        // The phone list below is expected to hold exactly three contacts once these are installed
        // and the contacts permissions are granted.
        PhoneContacts.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<CallContactPickActivity> pick = Robolectric.buildActivity(CallContactPickActivity.class,
                new Intent().putExtra("limit", 16).putExtra("selfCheckFlag", 1)).setup();
        PickManager.getInstance().checkStaff("s003", true);
        PickManager.getInstance().checkStaff("s004", true);
        // The checks may land asynchronously, so the test waits until both staff ids are recorded
        // before switching lists.
        waitUntil(() -> PickManager.getInstance().getCheckedStaffIds().size() == 2);
        // Switching the picker to its phone contacts creates the RecyclerView and its adapter
        // later, so both must be non-null before the list is read.
        pick.get().onPhoneContactItemClick();
        waitUntil(() -> pick.get().findViewById(R.id.rce_list_view_phone_contact) != null
                && ((RecyclerView) pick.get().findViewById(R.id.rce_list_view_phone_contact)).getAdapter() != null);
        RecyclerView phones = (RecyclerView) pick.get().findViewById(R.id.rce_list_view_phone_contact);
        assertEquals(3, phones.getAdapter().getItemCount());
        // Rows are chosen by their shown name, and only two of the three are tapped: 2 staff plus
        // 2 phone contacts make the 4 checked below.
        for (int i = 0; i < 3; i++) {
            View row = row(phones, i);
            String name = ((TextView) row.findViewById(R.id.rce_user_name)).getText().toString();
            if (name.equals("王小明") || name.equals("陈晨")) {
                row.findViewById(R.id.layout_phone_contact).performClick();
            }
        }
        assertEquals(4, PickManager.getInstance().getCheckedContactsAndPhones().size());

        // The picked list reads the same PickManager selection, so it shows all four. Deleting its
        // first row updates the adapter at once but the manager only later, which is why the count
        // is checked directly and the manager is waited on.
        ActivityController<PickedParticipantListActivity> picked = Robolectric.buildActivity(PickedParticipantListActivity.class).setup();
        RecyclerView rows = (RecyclerView) picked.get().findViewById(R.id.recyclerView);
        waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        row(rows, 0).findViewById(R.id.rce_delete).performClick();
        assertEquals(3, rows.getAdapter().getItemCount());
        waitUntil(() -> PickManager.getInstance().getCheckedContactsAndPhones().size() == 3);
        picked.destroy();

        // Gives the picker a successful result for request code 100 with no data, after which it
        // starts the call-opening screen that started takes.
        pick.get().onActivityResult(100, Activity.RESULT_OK, null);
        ActivityController<CallOpeningActivity> opening = started(CallOpeningActivity.class);
        // With a phone number picked only the phone conference can call them all.
        assertFalse(opening.get().findViewById(R.id.iv_conference_voip_audio).isEnabled());
        opening.get().findViewById(R.id.iv_conference_call).performClick();
        ActivityController<ConferenceCallActivity> conference = started(ConferenceCallActivity.class);
        // Waits until the caller's own line reports connected before the server answers for the
        // others.
        waitUntil(() -> statuses(conference.get()).contains("张三 已接通"));
        // 王五 was removed, so his phone is not rung; 李四 answers his.
        assertNull(CallRoutes.act(server, "s004", "s002", "accept"));
        assertNotNull(CallRoutes.act(server, "s003", "s002", "accept"));
        // Advances the main looper's clock by 3.1 s so that work posted with a delay up to then
        // runs before the status list is read again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        waitUntil(() -> statuses(conference.get()).contains("李四 已接通"));

        // A second conference while this one goes on is refused.
        Intent again = new Intent(conference.get().getIntent());
        ActivityController<ConferenceCallActivity> second = Robolectric.buildActivity(ConferenceCallActivity.class, again).setup();
        waitUntil(() -> second.get().isFinishing());
        assertEquals(second.get().getString(R.string.rce_conference_call_start_fail), ShadowToast.getTextOfLatestToast());
        second.destroy();

        conference.get().findViewById(R.id.tv_conference_hang_up).performClick();
        waitUntil(() -> conference.get().isFinishing());
        // Hanging up must add an "ended" field to the first conference the server recorded.
        assertTrue(server.data.getAsJsonArray("conferences").get(0).getAsJsonObject().has("ended"));
        conference.destroy();
        opening.destroy();
        pick.destroy();
    }

    /** The list's row at that position, as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // Creates and binds a fresh holder, so a row can be read and clicked even when the
        // RecyclerView has laid out no children; clicks reach whatever listeners binding attached.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> screen) throws Exception {
        // peekNextStartedActivity waits without consuming, and getNextStartedActivity removes the
        // intent, so successive calls take screens in the order the app started them.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The status list's lines as shown, one a line. */
    private static String statuses(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_conference_status);
        // A ListView has no child rows until it is measured and laid out; a fixed 720 by 2000 px
        // area is used, so only rows that fit in it are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        StringBuilder text = new StringBuilder();
        // Each visible row adds its status text plus a newline, so callers can test for one line
        // with contains.
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_conference_status)).getText()).append('\n');
        }
        return text.toString();
    }
}

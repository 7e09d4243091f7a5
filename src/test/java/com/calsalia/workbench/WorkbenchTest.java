/*
 * Robolectric tests of the workbench tab against the test server, both through the UI and through
 * the models directly. workbench() signs in, builds the home screen and waits for the five cards.
 * nums reads a card's count text. layout() forces the measure and layout that Robolectric would
 * otherwise leave to a frame that never comes. Tests change server.data in the middle of a run,
 * and a pull-to-refresh picks the change up, so later assertions depend on the order of the
 * earlier steps.
 */
package com.calsalia.workbench;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.workbench.entity.WorkBenchListResponse;
import com.calsalia.workbench.mvp.model.WorkListModel;
import com.calsalia.workbench.mvp.model.WorkMeetingModel;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Flowable;
import io.rong.imkit.RongIM;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The workbench tab on the stand-in server: its cards, meeting replies from a card, pull to refresh, the guide. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest extends WithStandInServer {

    /** lisi signed in as the login leaves it: the server's token where the app's requests read it. */
    public static void signIn(StandInServer server) {
        // The JSON is built by string concatenation, holding an account name and a token the
        // server issues for user "s003". The refresh token is left empty.
        UserInfoManager.saveToken("{\"lxAccount\":\"lisi\",\"token\":\"" + server.issueToken("s003") + "\",\"refreshToken\":\"\"}");
    }

    /**
     * subscribeOn moves the request off the test thread, and blockingFirst waits for the first
     * emitted item. It throws if the Flowable fails or completes without emitting.
     */
    static <T> T call(Flowable<T> request) {
        return request.subscribeOn(Schedulers.io()).blockingFirst();
    }

    /** Signs in and opens the home's workbench tab, once its five cards are listed. */
    private HomeActivity workbench() throws Exception {
        signIn(server);
        RongIM.init(BaseApplication.getInstance());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_home_tab_workbench).performClick();
        RecyclerView list = home.findViewById(R.id.rv_work_list);
        // Three conditions are waited for: the adapter is set, it holds five items, and more than
        // one row is laid out. The last one matters because callers read getChildAt(1) right away.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5 && list.getChildCount() > 1);
        return home;
    }

    /**
     * card is an index among the laid-out rows. It equals the adapter position only while the list
     * is scrolled to its top.
     */
    private static String nums(RecyclerView list, int card) {
        return ((TextView) list.getChildAt(card).findViewById(R.id.lx_workbench_module_nums)).getText().toString();
    }

    @Test
    public void workbenchShowsTheCardsRefreshesAndAnsweredMeetingsLeaveTheirCard() throws Exception {
        HomeActivity home = workbench();
        RecyclerView list = home.findViewById(R.id.rv_work_list);
        TextView notice = home.findViewById(R.id.lx_workbench_info_alert_tv);
        // The notice text is filled in asynchronously, so the test polls until it matches the
        // string resource.
        waitUntil(() -> home.getString(R.string.lx_workbench_info_alert).equals(notice.getText().toString()));
        // Opening the workbench records in shared preferences that the menu guide was shown.
        assertTrue(SPUtil.getInstance("sp_name_long_for").getBoolean("menu_guide", false));
        assertEquals("1/2", nums(list, 1));

        // Tapping attend on the second card opens a confirm dialog, and its right button sends the
        // reply. After that, the card's count drops from "1/2" to "1/1".
        list.getChildAt(1).findViewById(R.id.tv_meeting_attend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_btn_right).performClick();
        waitUntil(() -> "1/1".equals(nums(list, 1)));

        // The server reads server.data on each request. So adding an item here and forcing a
        // refresh is enough for the first card to show "1/3".
        server.data.getAsJsonArray("workbench_cards").get(0).getAsJsonObject().getAsJsonArray("items")
                .add(new JsonParser().parse("{\"title\":\"请审批：赵六的出差申请\",\"createTime\":\"2026-12-16 11:00:00\"}"));
        ((SmartRefreshLayout) home.findViewById(R.id.lx_workbench_swiperefreshlayout)).autoRefresh();
        waitUntil(() -> "1/3".equals(nums(list, 0)));

        // Refusing the second card's remaining meeting leaves that card empty. The list then
        // shrinks from five cards to four.
        View refuse = list.getChildAt(1).findViewById(R.id.tv_meeting_refuse);
        refuse.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_btn_right).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 4);

        // a card of a type this version does not know is listed without its content
        server.data.getAsJsonArray("workbench_cards")
                .add(new JsonParser().parse("{\"appKey\":\"x\",\"appName\":\"新应用\",\"businessType\":\"9\",\"items\":[{\"title\":\"t\"}]}"));
        ((SmartRefreshLayout) home.findViewById(R.id.lx_workbench_swiperefreshlayout)).autoRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // scrollToPosition alone places no rows under Robolectric. The check therefore relayouts
        // the list on every pass until position 4 has a holder.
        list.scrollToPosition(4);
        waitUntil(() -> layout(list).findViewHolderForAdapterPosition(4) != null);
    }

    /** The list measured and laid out again at its own size, as the next frame would. */
    private static RecyclerView layout(RecyclerView list) {
        // The list is measured with EXACTLY specs at its current width and height, then laid out
        // at its current bounds. It is returned so a call can be used inside a condition.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    @Test
    public void scheduleCardAndItsWeekDaysFillTheListsWidth() throws Exception {
        HomeActivity home = workbench();
        RecyclerView list = home.findViewById(R.id.rv_work_list);
        list.scrollToPosition(4);
        waitUntil(() -> layout(list).findViewHolderForAdapterPosition(4) != null);
        View card = list.findViewHolderForAdapterPosition(4).itemView;
        RecyclerView week = card.findViewById(R.id.rv_schedule_calendar);
        // The comparison with list is always true. It only makes each pass relayout the list
        // before counting the week's seven day cells.
        waitUntil(() -> layout(list) == list && week.getChildCount() == 7);
        assertEquals(list.getWidth(), card.getWidth());
        // Each day cell is the list width divided by seven, using integer division. For example, a
        // 700 px list gives 100 px cells.
        assertEquals(list.getWidth() / 7, week.getChildAt(0).getWidth());
    }

    @Test
    public void meetingRepliesAreTakenOnceAndOnlyAsAttendOrRefuse() {
        signIn(server);
        WorkMeetingModel meetings = new WorkMeetingModel(RepositoryManager.getInstance());
        // Only the first reply to a known meeting, with value "1" or "2", gets code "0". A reply
        // of "3", a reply to unknown meeting "m9" and a second reply to "m1" all get "1".
        assertEquals("1", call(meetings.setMeetingConfirmFromNet("m1", "3")).getCode());
        assertEquals("1", call(meetings.setMeetingConfirmFromNet("m9", "1")).getCode());
        assertEquals("0", call(meetings.setMeetingConfirmFromNet("m1", "1")).getCode());
        HttpResponseBody<?> again = call(meetings.setMeetingConfirmFromNet("m1", "2"));
        assertEquals("1", again.getCode());

        // The card list is fetched after the replies above, so it reflects the accepted reply to
        // "m1": its second card has business type "3" and a sum of "1".
        WorkBenchListResponse cards = call(new WorkListModel(RepositoryManager.getInstance()).getTodoList(-1, true));
        assertEquals("3", cards.getData().getList().get(1).getBusinessType());
        assertEquals("1", cards.getData().getList().get(1).getSum());
    }
}

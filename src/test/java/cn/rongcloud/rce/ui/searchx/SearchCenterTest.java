/*
 * Tests the search centre activity and its SearchManager. Each screen test logs in, builds
 * SearchCenterActivity, types into et_search, advances the main looper by 600 ms and then waits
 * for an expected text. The texts helper flattens every TextView under recyclerView in depth-first
 * order after forcing a 720 by 4000 layout, so assertions can check both presence and relative
 * position. The click helper uses the same layout to find a view by its text and climbs to the
 * nearest clickable ancestor. The last test bypasses the activity and records SearchManager's
 * listener calls through a dynamic proxy.
 */
package cn.rongcloud.rce.ui.searchx;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.WithTasks;
import cn.rongcloud.rce.ui.searchx.modules.ConversationSearchModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search centre: one query over all modules, at most three rows a module and "show more" past that. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchCenterTest extends WithTasks {

    @Test
    public void oneQuerySearchesEveryModule() throws Exception {
        login("zhangsan", "zs123456");
        ActivityController<SearchCenterActivity> screen = Robolectric.buildActivity(SearchCenterActivity.class).setup();
        SearchCenterActivity activity = screen.get();
        EditText search = activity.findViewById(R.id.et_search);

        search.setText("技术");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The organisation header is waited for before the others are read. "技术" is expected to
        // match one position and one department of 8 staff, with no "show more" row for contacts.
        waitUntil(() -> texts(activity).contains("组织机构（1）"));
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("职位（1）") && shown.contains("技术部（8人）"));
        assertFalse(shown.contains("查看更多联系人"));

        // z, a pinyin initial of 张三, 赵六, 周八 and 郑十: more staff than a module shows, so three rows and "show more".
        search.setText("z");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitUntil(() -> texts(activity).contains("查看更多联系人"));
        shown = texts(activity);
        int staffRows = 0;
        for (String name : new String[]{"张三", "赵六", "周八", "郑十"}) {
            staffRows += shown.contains(name) ? 1 : 0;
        }
        // Only three of the four matching names appear as rows, while the header still counts all
        // 4.
        assertTrue(shown.toString(), staffRows == 3 && shown.contains("联系人（4）"));
        screen.destroy();
    }

    /**
     * Chat records: one query finds the chats holding it (the list shown even when this module answers last), three
     * rows and "show more"; a chat with two matches lists its messages, a tap on one opens the chat at that message.
     */
    @Test
    public void chatRecordsAreSearchedAndOpened() throws Exception {
        cn.rongcloud.rce.lib.RceLibMisc.setCustomPortraitGenerator(new cn.rongcloud.rce.im.CustomPortraitGenerator()); // as the app sets it
        // Unlike the first test, this one delivers messages and reads them back through the IM
        // client.
        loginConnected("zhangsan", "zs123456");
        // Five of the six texts hold "报表": one each from s004, s005 and s006, and two from s003.
        // The text from s007 does not, so four chats match.
        for (String[] m : new String[][]{{"s004", "报表模板"}, {"s005", "交报表"}, {"s006", "报表已核对"}, {"s007", "开会"},
                {"s003", "季度报表"}, {"s003", "报表第二版"}}) {
            standin.server.ImRoutes.deliver(server, m[0], "PRIVATE", "s002", "RC:TxtMsg",
                    "{\"content\":\"" + m[1] + "\"}", java.util.Collections.singletonList("s002"));
            // The pause keeps the delivery times apart, so the messages do not share a timestamp.
            Thread.sleep(5);
        }
        // The search starts only after the IM client's history for s003 holds both of its
        // messages.
        waitUntil(() -> WithTasks.<List<Message>>askIm(c -> RongIMClient.getInstance().getHistoryMessages(
                Conversation.ConversationType.PRIVATE, "s003", -1, 5, c)).size() == 2);
        ActivityController<SearchCenterActivity> screen = Robolectric.buildActivity(SearchCenterActivity.class).setup();
        SearchCenterActivity activity = screen.get();
        ((EditText) activity.findViewById(R.id.et_search)).setText("报表");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitUntil(() -> texts(activity).contains("查看更多聊天记录"));
        List<String> shown = texts(activity);
        // The header counts four chats, but only three rows show, and the s004 chat is expected to
        // be the one left out. The s003 name sits exactly one text ahead of its "2条相关聊天记录" line in
        // depth-first order.
        assertTrue(shown.toString(), activity.findViewById(R.id.recyclerView).isShown() && shown.contains("聊天记录（4）")
                && shown.indexOf("李四") + 2 == shown.indexOf("2条相关聊天记录") && !shown.contains("王五"));

        // Tapping the chat with two matches lists both of its messages, and tapping one of those
        // starts the chat.
        click(activity, "李四");
        waitUntil(() -> texts(activity).containsAll(Arrays.asList("季度报表", "报表第二版")));
        click(activity, "季度报表");
        Intent chat = Shadows.shadowOf(activity).getNextStartedActivity();
        // The chat is opened through a URI whose targetId query parameter names the conversation,
        // and indexMessageTime must be a positive time.
        assertEquals("s003", chat.getData().getQueryParameter("targetId"));
        assertTrue(chat.getLongExtra("indexMessageTime", 0) > 0);
        screen.destroy();
    }

    /**
     * The history: a touch on the results takes the focus from the field, which keeps the query; clear goes back to
     * the portal, a query of spaces searches nothing; a new search centre's portal lists the kept query.
     */
    @Test
    public void historyIsKeptAndClearShowsThePortal() throws Exception {
        login("zhangsan", "zs123456");
        ActivityController<SearchCenterActivity> screen = Robolectric.buildActivity(SearchCenterActivity.class).setup();
        SearchCenterActivity activity = screen.get();
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("技术");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        waitUntil(() -> texts(activity).contains("组织机构（1）"));
        // A single ACTION_DOWN at the centre of the container's on-screen rectangle is sent, with
        // no matching ACTION_UP.
        Rect results = new Rect();
        activity.findViewById(R.id.container).getGlobalVisibleRect(results);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, results.centerX(), results.centerY(), 0));
        // Clear comes after the touch, and "技术" is still expected to reach the history that the
        // second activity shows.
        activity.findViewById(R.id.iv_clear).performClick();
        ShadowLooper.idleMainLooper();
        // After clearing, a query of spaces must leave the portal (utv_contact) showing and no
        // results list in the layout.
        search.setText("   ");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(activity.findViewById(R.id.utv_contact).isShown() && activity.findViewById(R.id.recyclerView) == null);
        screen.destroy();

        ActivityController<SearchCenterActivity> again = Robolectric.buildActivity(SearchCenterActivity.class).setup();
        // The history is polled rather than read once, so it may fill in after setup returns.
        // Exactly one entry is expected.
        waitUntil(() -> {
            ListView history = again.get().findViewById(R.id.listView);
            return history.getCount() == 1 && "技术".equals(history.getItemAtPosition(0));
        });
        again.destroy();
    }

    /** The all-done notice comes after the results of a module that answers from its own thread (chat records). */
    @Test
    public void allDoneComesAfterTheLastResults() throws Exception {
        loginConnected("zhangsan", "zs123456");
        // The list is synchronized because callbacks may come from the module's own thread while
        // the test thread reads it.
        List<String> heard = java.util.Collections.synchronizedList(new ArrayList<String>());
        SearchManager searchManager = SearchManager.getInstance();
        // Only the chat-record module is set up, so exactly one module-complete call is expected
        // before the all-done call.
        searchManager.setupSearch(RuntimeEnvironment.getApplication(), new ConversationSearchModule());
        // Every call to the proxy, whatever its method, appends that method's name to heard, which
        // keeps the order of the callbacks.
        searchManager.setSearchListener((SearchListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SearchListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        searchManager.search("报表");
        waitUntil(() -> heard.contains("onAllModulesSearchComplete"));
        // Exact equality also proves that no other listener method was called.
        assertEquals(Arrays.asList("onModuleSearchComplete", "onAllModulesSearchComplete"), heard);
        searchManager.shutdownSearch();
    }

    /**
     * A RecyclerView creates its child rows only when laid out, so measure and layout come first;
     * 4000 pixels of height leave room for every row these tests expect. Android's
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, and the first match wins,
     * so a text that also appears in an earlier row would pick that row. The loop then climbs from
     * the text view to the clickable row.
     */
    private static void click(SearchCenterActivity activity, String text) {
        View list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        List<View> found = new ArrayList<>();
        // findViewsWithText takes an ArrayList, and the double cast passes found, which is one, as
        // that type.
        list.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Idling runs whatever the click posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns an empty list when recyclerView is absent from the layout, as after clear, when the
     * portal shows instead.
     */
    private static List<String> texts(SearchCenterActivity activity) {
        View list = activity.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        if (list != null) {
            list.measure(0, 0);
            list.layout(0, 0, 720, 4000);
            collect(list, out);
        }
        return out;
    }

    /**
     * Walks depth-first in child order. Any TextView subclass counts, and its own children are not
     * searched because the TextView branch is taken first.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

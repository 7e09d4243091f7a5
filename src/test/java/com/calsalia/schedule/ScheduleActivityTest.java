/*
 * Runs the schedule screen in Robolectric against a local server. Each screen test first loads the
 * feature config, logs in and waits for the user cache, then builds ScheduleActivity. drag replays
 * a finger gesture through the root view, contents reads the event texts from the list's adapter,
 * and network changes the shadow connectivity state and broadcasts it. The tests cover month
 * paging, picking a day, folding to the week view, the reload after reconnecting, the kept list
 * shown offline, and whether page links keep their query values.
 */
package com.calsalia.schedule;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import com.calsalia.ecloud.login.LoginManager;
import com.calsalia.schedule.adapter.ScheduleListAdapter;
import com.calsalia.schedule.business.url.ScheduleUrl;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.mvp.ui.activity.ScheduleActivity;
import com.calsalia.schedule.widgets.calendar.CalendarView;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The schedule screen after login: month and week views, turning months, picking a day, and the reload when the
 * network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends WithStandInServer {

    /** A finger from (fx, fy) to (tx, ty) on the view. */
    private static void drag(View v, float fx, float fy, float tx, float ty) {
        // Gesture points are relative to the view, so its window position is added before the
        // events go to the root view, which routes them as it would real touches.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fx, at[1] + fy, 0));
        // Eight MOVE events cover the path in equal steps 10 ms apart, the eighth landing on the
        // end point, then UP follows at 100 ms. When the start and end points match, the same
        // gesture acts as a tap.
        for (int i = 1; i <= 8; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + fx + (tx - fx) * i / 8, at[1] + fy + (ty - fy) * i / 8, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + tx, at[1] + ty, 0));
    }

    @After
    public void ioBackOnItsThreads() {
        // Clearing the handler after each test puts io work back on its own threads, so the
        // trampoline set in the first test does not carry over.
        RxJavaPlugins.setIoSchedulerHandler(null);
    }

    private static List<String> contents(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than the rows on screen, so items outside the visible
        // area still count.
        for (ScheduleEventEntity e : ((ScheduleListAdapter) list.getAdapter()).getData()) {
            out.add(e.getContent());
        }
        return out;
    }

    private static void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager now reports this network, and the broadcast tells
        // registered receivers about the change. Idling the main looper delivers the broadcast
        // before the method returns.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void monthAndWeekViewsTurnPagesPickADayAndReloadOnReconnection() throws Exception {
        IMOptionUtil.initRConfig(RuntimeEnvironment.getApplication());
        // The feature config must be cached before login, and the login's user cache must be valid
        // before the screen is built, hence the two waits.
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> CacheTask.getInstance().isCacheValid());

        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        ScheduleActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.rv_event_list);
        waitUntil(() -> list.getAdapter() != null && contents(list).contains("周例会"));
        // Today's list holds three events once the known one has appeared.
        assertEquals(3, contents(list).size());

        TextView title = screen.findViewById(R.id.tv_current_month_year);
        CalendarView calendar = screen.findViewById(R.id.calendarView);
        // The first child is the month grid and the second the week bar, as the visibility checks
        // below rely on.
        View month = calendar.getChildAt(0);
        View week = calendar.getChildAt(1);
        int y = calendar.getCurYear(), m = calendar.getCurMonth();
        String shown = y + "年" + m + "月";
        assertEquals(shown, title.getText().toString());
        float w = month.getWidth(), h = month.getHeight();
        // from here each load runs when it is asked for, so that none comes back after the reload on reconnection
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A right-to-left drag across most of the width turns to the next month, and from December
        // the title rolls over to January of the next year.
        drag(month, w * 0.9f, h / 2, w * 0.1f, h / 2);
        assertEquals(m == 12 ? (y + 1) + "年1月" : y + "年" + (m + 1) + "月", title.getText().toString());
        // The opposite drag must bring back the starting month.
        drag(month, w * 0.1f, h / 2, w * 0.9f, h / 2);
        assertEquals(shown, title.getText().toString());

        // tomorrow's cell: the grid starts on the Sunday before the 1st
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK of the 1st minus SUNDAY counts the cells before the 1st, and adding today's
        // day number lands one past today's cell. For a month that starts on Wednesday with today
        // the 10th, 3 + 10 gives cell 13, which is row 1, column 6.
        int cell = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY + calendar.getCurDay();
        // Start and end are the same point, the centre of that cell in a 7 by 6 grid, so the drag
        // acts as a tap.
        drag(month, (cell % 7 + 0.5f) * w / 7, (cell / 7 + 0.5f) * h / 6, (cell % 7 + 0.5f) * w / 7, (cell / 7 + 0.5f) * h / 6);
        waitUntil(() -> contents(list).contains("上线部署"));
        // The picked day holds just the one event.
        assertEquals(1, contents(list).size());

        // a drag up folds the month into its week, a drag down unfolds it
        drag(screen.findViewById(R.id.calendarLayout), w / 2, h / 2, w / 2, h / 2 - 300);
        assertEquals(View.GONE, month.getVisibility());
        assertEquals(View.VISIBLE, week.getVisibility());
        drag(screen.findViewById(R.id.calendarLayout), w / 2, 20, w / 2, 320);
        assertEquals(View.VISIBLE, month.getVisibility());

        // back on the network after a break, the screen reloads and shows what was added meanwhile
        controller.pause().resume();
        JsonObject added = server.data.getAsJsonArray("schedule_events").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "se-new");
        added.addProperty("content", "临时会议");
        // The copy keeps the first event's date (its first ten characters) but gets new 18:00 and
        // 19:00 times, so it falls on the same day as the event it was copied from.
        added.addProperty("datetime", added.get("datetime").getAsString().substring(0, 10) + " 18:00:00");
        added.addProperty("endtime", added.get("datetime").getAsString().substring(0, 10) + " 19:00:00");
        // The JSON is locked while it changes, so the server never reads the array half-changed.
        synchronized (server.data) {
            server.data.getAsJsonArray("schedule_events").add(added);
        }
        // Scrolling back to today reselects it, and the wait confirms today's list before the
        // network drops.
        calendar.scrollToCurrent();
        waitUntil(() -> contents(list).contains("周例会"));
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // A disconnect followed by a connect triggers the reload, and today's list grows from
        // three to four with the added event.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        waitUntil(() -> contents(list).contains("临时会议"));
        assertEquals(4, contents(list).size());
    }

    @Test
    public void offlineTheScreenShowsTheKeptScheduleWithoutAskingTheServer() throws Exception {
        IMOptionUtil.initRConfig(RuntimeEnvironment.getApplication());
        waitUntil(() -> FeatureConfigManager.getInstance().isExistCache());
        LoginManager.instance().login("zhangsan", "zs123456");
        waitUntil(() -> CacheTask.getInstance().isCacheValid());
        // a note typed with braces is shown as it was typed
        JsonObject braces = server.data.getAsJsonArray("schedule_events").get(0).getAsJsonObject().deepCopy();
        braces.addProperty("id", "se-braces");
        braces.addProperty("content", "{周会}");
        synchronized (server.data) {
            server.data.getAsJsonArray("schedule_events").add(braces);
        }
        ActivityController<ScheduleActivity> online = Robolectric.buildActivity(ScheduleActivity.class).setup();
        RecyclerView first = online.get().findViewById(R.id.rv_event_list);
        waitUntil(() -> first.getAdapter() != null && contents(first).contains("周例会"));
        assertTrue(contents(first).contains("{周会}"));
        // A 4000-pixel height leaves room for every item, so each one must bind to its own row and
        // the child count must match the data.
        first.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        first.layout(0, 0, 720, 4000);
        assertEquals(contents(first).size(), first.getChildCount());
        // contents returns a new list, so this copy survives after the screen is destroyed.
        List<String> kept = contents(first);
        online.pause().stop().destroy();
        // Destroying the screen must unregister it from EventBus, so it receives no events once it
        // is gone.
        assertFalse(EventBus.getDefault().isRegistered(online.get()));

        // the server's schedule goes, and the phone loses its network: the screen shows what it kept
        synchronized (server.data) {
            // With an event gone from the server, a list equal to kept can only come from the copy
            // kept on the phone.
            server.data.getAsJsonArray("schedule_events").remove(0);
        }
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        ActivityController<ScheduleActivity> offline = Robolectric.buildActivity(ScheduleActivity.class).setup();
        RecyclerView list = offline.get().findViewById(R.id.rv_event_list);
        waitUntil(() -> contents(list).contains("周例会"));
        // The offline screen must show the same entries in the same order as before.
        assertEquals(kept, contents(list));
        offline.pause().stop().destroy();
    }

    @Test
    public void aPageLinkCarriesItsValuesWhole() {
        // One value holds an ampersand and spaces, so it only reads back whole if create() encodes
        // it instead of letting the ampersand split the query.
        Uri link = Uri.parse(ScheduleUrl.instance().targetPage("add_new_new.html").params("type", "add")
                .params("authorizationTrueName", "Tom & Jerry").create());
        assertEquals("Tom & Jerry", link.getQueryParameter("authorizationTrueName"));
        assertEquals("add", link.getQueryParameter("type"));
    }
}

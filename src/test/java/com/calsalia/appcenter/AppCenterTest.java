/*
 * Drives the app centre screens against the test server held in the inherited server field. Each
 * test signs in first, then either opens the home screen's app centre tab or preloads the list
 * with load(), and waits with the inherited waitUntil until the adapter holds the expected number
 * of entries. The tap helper finds a tile by app name in the sectioned data, scrolls the grid to
 * it and clicks the view bound to that entry. The usual-app ids are kept in the
 * "sp_name_app_center" SPUtil store, which persists between tests, so the bounds test empties it
 * before it starts.
 */
package com.calsalia.appcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calsalia.appcenter.adapter.AppAdapter;
import com.calsalia.appcenter.adapter.AppScoreAdapter;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.mvp.model.AppCenterModel;
import com.calsalia.appcenter.mvp.ui.activity.AppEditActivity;
import com.calsalia.appcenter.mvp.ui.activity.AppScoreListActivity;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.google.gson.JsonObject;

import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.WithStandInServer;

import static com.calsalia.workbench.WorkbenchTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app centre on the stand-in server: sections and red dots, editing my apps within its bounds, the scores. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest extends WithStandInServer {

    /** The app list as the tab loads it, which also keeps it on the device for the edit and score screens. */
    private static List<AppEntity> load() {
        // blockingFirst holds the test thread until the stream's first response arrives, and an
        // error in the stream is thrown here instead of being returned.
        HttpResponseBody<List<AppEntity>> apps = new AppCenterModel(RepositoryManager.getInstance()).getAppList(false)
                .subscribeOn(Schedulers.io()).blockingFirst();
        return apps.getData();
    }

    /**
     * Headers are skipped before e.t is read, so a header's t is never touched. The result is null
     * when no app has the name, and the tests call methods on it directly, so the name must be in
     * the data.
     */
    private static AppEntity app(List<AppSectionEntity> data, String name) {
        for (AppSectionEntity e : data) {
            if (!e.isHeader && name.equals(e.t.getName())) {
                return e.t;
            }
        }
        return null;
    }

    /** Taps the app's tile as a finger would, after scrolling the grid to it. */
    private static void tap(RecyclerView list, String name) throws Exception {
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        List<AppSectionEntity> data = adapter.getData();
        // The loop stops at the first matching index. An unknown name leaves at at -1, and
        // data.get then throws IndexOutOfBoundsException.
        int at = -1;
        for (int i = 0; i < data.size() && at < 0; i++) {
            at = !data.get(i).isHeader && name.equals(data.get(i).t.getName()) ? i : -1;
        }
        AppSectionEntity target = data.get(at);
        // The data index is shifted by the rows the adapter counts beyond its data. For example,
        // with 8 items and 7 data entries, index 3 scrolls to position 4.
        list.scrollToPosition(at + adapter.getItemCount() - data.size());
        View[] tile = new View[1];
        // Child views are laid out only after the scroll, so this polls until a visible item root
        // carries the target entry as its tag. The tag is compared by identity.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View root = list.getChildAt(i).findViewById(R.id.item_rl_root);
                if (root != null && root.getTag() == target) {
                    tile[0] = root;
                }
            }
            return tile[0] != null;
        });
        tile[0].performClick();
    }

    @Test
    public void tabShowsTheSectionsWithRedDotsAndTheAppsPages() throws Exception {
        signIn(server);
        RongIM.init(BaseApplication.getInstance());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_home_tab_app_center).performClick();
        RecyclerView list = home.findViewById(R.id.rv_app);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        // Size alone is not enough. The test also waits for 审批's show type, so the red-dot values
        // are asserted only after they have been applied to the list.
        waitUntil(() -> adapter.getData().size() == 7 && "num".equals(app(adapter.getData(), "审批").getShowType()));
        assertEquals("常用应用", adapter.getData().get(0).header);
        assertEquals("2", app(adapter.getData(), "审批").getUnReadCount());
        assertEquals("1", app(adapter.getData(), "考勤").getUnReadCount());
        assertEquals("point", app(adapter.getData(), "邮箱").getShowType());
        assertEquals(null, app(adapter.getData(), "人事").getShowType());

        assertTrue(app(adapter.getData(), "审批").getLink().endsWith("/appplat/page/a1"));
    }

    @Test
    public void editedAppsAreSavedInTheirNewOrder() throws Exception {
        signIn(server);
        load();
        AppEditActivity edit = Robolectric.buildActivity(AppEditActivity.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_app);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 7);
        // Tapping 用车 twice puts it back where it started. The saved ids, comma-separated in their
        // new order, therefore reflect only the change made to 人事.
        tap(list, "人事");
        tap(list, "用车");
        tap(list, "用车");
        edit.findViewById(R.id.tv_bar_text_menu).performClick();
        assertEquals("a1,a2,a3,a5", SPUtil.getInstance("sp_name_app_center").getString("sp_key_usual_app_id", ""));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void usualAppsStayBetweenOneAndTwelve() throws Exception {
        // A fresh install: no usual apps chosen on the phone yet (an earlier test may have saved some).
        SPUtil.getInstance("sp_name_app_center").put("sp_key_usual_app_id", "");
        signIn(server);
        // Adds eight apps, a6 to a13, with weights 34 down to 27, all in the 其他 category. This
        // raises the edit list from 7 entries to 15.
        for (int i = 6; i <= 13; i++) {
            JsonObject more = new JsonObject();
            more.addProperty("appId", "a" + i);
            more.addProperty("name", "应用" + i);
            more.addProperty("categoryName", "其他");
            more.addProperty("score", "3");
            more.addProperty("weight", 40 - i);
            server.data.getAsJsonArray("apps").add(more);
        }
        load();
        AppEditActivity edit = Robolectric.buildActivity(AppEditActivity.class).setup().get();
        RecyclerView list = edit.findViewById(R.id.rv_app);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 15);
        // 应用13 has the lowest weight and sits last. The toast and its unchanged flag show that
        // adding it was refused at the upper bound.
        tap(list, "应用13");
        assertEquals(edit.getString(R.string.ac_usual_more_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(false, adapter.getData().get(adapter.getData().size() - 1).isUsual);

        // Index 0 is a header, so index 1 is the first usual app. Each of the eleven taps takes
        // one away. The tap on the one left is refused with the least tip and leaves it in place.
        for (int i = 0; i < 11; i++) {
            tap(list, adapter.getData().get(1).t.getName());
        }
        String last = adapter.getData().get(1).t.getName();
        tap(list, last);
        assertEquals(edit.getString(R.string.ac_usual_least_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.getData().get(1).isUsual);
        assertEquals(last, adapter.getData().get(1).t.getName());
    }

    @Test
    public void scoresListEveryAppUnderItsCategory() throws Exception {
        signIn(server);
        load();
        AppScoreListActivity scores = Robolectric.buildActivity(AppScoreListActivity.class).setup().get();
        AppScoreAdapter adapter = (AppScoreAdapter) ((RecyclerView) scores.findViewById(R.id.rv_app)).getAdapter();
        // Nine entries with four headers leave five apps spread over four categories.
        waitUntil(() -> adapter.getData().size() == 9);
        int headers = 0;
        for (AppSectionEntity e : adapter.getData()) {
            headers += e.isHeader ? 1 : 0;
        }
        assertEquals(4, headers);
        assertEquals("4.8", app(adapter.getData(), "用车").getScore());
    }
}

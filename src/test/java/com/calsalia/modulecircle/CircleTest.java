/*
 * Drives the work circle feature against a local server whose JSON the tests read and change
 * through server.data. signIn stores a token that server issued, call runs a model request on the
 * io scheduler and blocks for its result, and feed finds the loaded list in the view tree. One
 * test walks the home screen's circle tab through showing posts, a like, pulling up for the next
 * page and resuming. One calls CircleModel directly to check tip, delete and favor result codes
 * and the balances left. The last checks that a refused tip ends in a toast.
 */
package com.calsalia.modulecircle;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.ecloud.home.HomeActivity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulecircle.mvp.model.CircleModel;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;

/** The work circle tab on the stand-in server: the feed and its next page, likes, coin tips and deletes. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends WithStandInServer {

    private void signIn() {
        // The stored JSON carries the account and a freshly issued server token so later requests
        // go out signed in, and the refresh token is left empty.
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"" + server.issueToken("s002") + "\",\"refreshToken\":\"\"}");
    }

    private static <T> T call(Flowable<T> request) {
        // Running on the io scheduler keeps the network call off the test thread, and
        // blockingFirst waits for the first item and rethrows any error the Flowable signals.
        return request.subscribeOn(Schedulers.io()).blockingFirst();
    }

    private JsonObject post(int i) {
        // Returns the post object held inside the server's data, so changes made through it alter
        // what the server serves next.
        return server.data.getAsJsonArray("circle_posts").get(i).getAsJsonObject();
    }

    /** The feed list that has shown its posts (the home pager may hold more than one work circle page). */
    private static RecyclerView feed(View v) {
        // Depth-first search in which a list counts only when it has the circle id and at least
        // one item, so an empty copy on another pager page is skipped.
        if (v.getId() == R.id.rv_circle && ((RecyclerView) v).getAdapter().getItemCount() > 0) {
            return (RecyclerView) v;
        }
        // instanceof is tested before each cast, so a leaf view ends the loop at once and falls
        // through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = feed(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void feedShowsThePostsAndALikeReachesTheServer() throws Exception {
        signIn();
        // The second post is marked anonymous before the screen loads, so the row checks below see
        // its name replaced and its department hidden.
        post(1).addProperty("isAnonymous", 1);
        RongIM.init(BaseApplication.getInstance());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.ll_home_tab_work_circle).performClick();
        RecyclerView[] found = new RecyclerView[1];
        // The one-element array lets the lambda store the list it finds, because a lambda cannot
        // assign a local variable.
        waitUntil(() -> (found[0] = feed(home.getWindow().getDecorView())) != null);
        RecyclerView list = found[0];
        // The first page holds ten posts while the server starts this test with eleven, and the
        // pull-up later reveals the eleventh.
        assertEquals(10, list.getAdapter().getItemCount());
        // Measuring and laying out at a fixed 720 by 1280 makes the list bind its visible rows,
        // and getChildAt below depends on those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        TextView likes = list.getChildAt(0).findViewById(R.id.tv_circle_favor);
        assertEquals("1", likes.getText().toString());
        // an anonymous post shows no name of its author
        assertEquals("匿名", ((TextView) list.getChildAt(1).findViewById(R.id.tv_circle_username)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_circle_userdept).getVisibility());

        // The like must reach the server first (two entries in the post's zan array) and then show
        // as a count of 2 in the row.
        list.getChildAt(0).findViewById(R.id.rl_circle_favor).performClick();
        waitUntil(() -> post(0).getAsJsonArray("zan").size() == 2);
        waitUntil(() -> "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_circle_favor)).getText().toString()));

        // At the end of the first page, a finger pulling up loads the next one (the eleventh post).
        list.scrollToPosition(9);
        // A fresh layout applies the scroll, so the last rows are on screen before the gesture.
        list.layout(0, 0, 720, 1280);
        // The list's parent receives the gesture, so the pull-up is handled by whatever layout
        // wraps the list.
        View refresh = (View) list.getParent();
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 9; i++) {
            // Ten events 10 ms apart: DOWN at y 900, eight MOVEs and UP at y 360, all at x 360, so
            // the finger travels 540 pixels upward.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 360, 900 - i * 60, 0));
        }
        waitUntil(() -> list.getAdapter().getItemCount() == 11);

        // coming back to the screen does not load the next page a second time
        controller.pause().resume();
        // After the resume the test lets 1.5 seconds of wall time pass, then the count must still
        // be 11.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void tipsAndDeletesKeepToTheirRules() {
        signIn();
        CircleModel model = new CircleModel(RepositoryManager.getInstance());
        // Code "0" means success, as in the server's own replies. The first three tips are
        // refused, with 51 above the payer's balance and 0 as the amount, and only the 12.5 tip
        // succeeds.
        assertEquals("1", call(model.tipWorkCircle("w2", "5", "zhangsan", "zhangsan")).getCode());
        assertEquals("1", call(model.tipWorkCircle("w1", "51", "lisi", "lisi")).getCode());
        assertEquals("1", call(model.tipWorkCircle("w1", "0", "lisi", "lisi")).getCode());
        assertEquals("0", call(model.tipWorkCircle("w1", "12.5", "lisi", "lisi")).getCode());
        // Balances are kept as decimal strings, so the half coin of the 12.5 tip must survive the
        // transfer.
        assertEquals("37.5", server.data.getAsJsonObject("circle_coins").get("zhangsan").getAsString());
        assertEquals("32.5", server.data.getAsJsonObject("circle_coins").get("lisi").getAsString());

        // Only the second delete succeeds, which leaves the first post with exactly one comment.
        assertEquals("1", call(model.deleteWorkComment("w1", 2, 0, 0)).getCode());
        assertEquals("0", call(model.deleteWorkComment("w1", 1, 0, 0)).getCode());
        assertEquals(1, post(0).getAsJsonArray("pinglun").size());
        // Deleting w1 succeeds and w2 is refused, so the post list drops from eleven to ten.
        assertEquals("1", call(model.deleteWorkCircle("w1")).getCode());
        assertEquals("0", call(model.deleteWorkCircle("w2")).getCode());
        assertEquals(10, server.data.getAsJsonArray("circle_posts").size());
        assertEquals("1", call(model.favorWorkCircle("w3", "wangwu", "ADD")).getCode());
    }

    @Test
    public void aTipBeyondTheBalanceIsRefusedInAToast() throws Exception {
        signIn();
        // This is the same over-balance tip as above, delivered on the main thread, where toasts
        // are shown.
        new CircleModel(RepositoryManager.getInstance()).tipWorkCircle("w1", "51", "lisi", "lisi")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<HttpResponseBody>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody body) {
                    }
                });
        waitUntil(() -> "龙币余额不足".equals(ShadowToast.getTextOfLatestToast()));
    }
}

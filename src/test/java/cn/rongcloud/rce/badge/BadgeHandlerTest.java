/*
 * Checks that the badge count goes to a launcher chosen by Build.MANUFACTURER. Under one
 * manufacturer value the count is handed to a registered launcher ContentProvider through call().
 * Under the other it is sent as a broadcast. A recording provider stores each count in a static
 * list, the helper installs a launcher package with a chosen versionCode, and the one test
 * switches manufacturer and launcher version between BadgeHandler.init calls before reading the
 * list and the shadowed broadcast intents.
 */
package cn.rongcloud.rce.badge;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher badge: Huawei's launcher (new enough) is called with the count, Samsung's gets a broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BadgeHandlerTest {
    /**
     * Static so that the provider instance Robolectric builds and the test method share it. It
     * keeps every count the provider received, in arrival order, and is never cleared.
     */
    static final List<Integer> HUAWEI_BADGES = new ArrayList<>();

    public static class HuaweiLauncher extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the change_badge method carries a count. The badgenumber extra is read with
            // Bundle.getInt, so a missing extra would be recorded as 0.
            if ("change_badge".equals(method)) {
                HUAWEI_BADGES.add(extras.getInt("badgenumber"));
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric finish creating the provider. The remaining
            // overrides do nothing, because only call() is exercised.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Registers a launcher package in the shadow PackageManager. The test relies on a second
     * install under the same package name acting as an upgrade to a new versionCode.
     */
    private static void launcher(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void badgeFollowsTheManufacturer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.huawei.android.launcher.settings";
        // Registers the recording provider under the launcher-settings authority, so that the
        // badge code's provider call reaches HuaweiLauncher.call().
        Robolectric.buildContentProvider(HuaweiLauncher.class).create(provider);

        // MANUFACTURER is a static final field, so it is overwritten by reflection.
        // BadgeHandler.init is run again after each switch, so the new value picks the branch.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        launcher("com.huawei.android.launcher", 63024);
        BadgeHandler.init(app);
        BadgeHandler.getInstance().updatePushMessageCount();
        // A fixed pause lets any asynchronous update land before the test checks that versionCode
        // 63024 produced no provider call.
        Thread.sleep(200);
        assertTrue("an old Huawei launcher has no badges", HUAWEI_BADGES.isEmpty());

        // The same launcher at 63025 is expected to receive badges, so the cutoff the test relies
        // on lies between 63024 and 63025.
        launcher("com.huawei.android.launcher", 63025);
        BadgeHandler.getInstance().updatePushMessageCount();
        BadgeHandler.getInstance().updatePushMessageCount();
        // Polls every 20 ms, for up to 2000 ms, until two counts arrive. The expected [2, 3] shows
        // that the first, unrecorded update still raised the count to 1.
        long end = System.currentTimeMillis() + 2000;
        while (HUAWEI_BADGES.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("[2, 3]", HUAWEI_BADGES.toString());

        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        BadgeHandler.init(app);
        // Resetting to 0 before one more push update makes the broadcast carry 1.
        BadgeHandler.getInstance().updateBadgeCount(0);
        BadgeHandler.getInstance().updatePushMessageCount();
        // Only the last broadcast is checked, since earlier intents stay in the shadow's list.
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
        assertEquals(1, last.getIntExtra("badge_count", -1));
        // There are still two entries, so the broadcast branch did not call the provider.
        assertEquals(2, HUAWEI_BADGES.size());
    }
}

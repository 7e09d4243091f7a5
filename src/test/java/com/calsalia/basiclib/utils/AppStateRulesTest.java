/*
 * Checks two app-wide behaviours under Robolectric, with BaseApplication as the application.
 * First, SPUtil writes land in the Android shared-preferences file named by getInstance. Second,
 * ExceptionUtils.handlerException chooses its toast text by whether a network is active. The main
 * looper is idled before each toast is read, so anything posted to it has run.
 */
package com.calsalia.basiclib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calsalia.basic.R;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.data.net.exception.ExceptionUtils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;

import java.net.ConnectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppStateRulesTest {

    @Test
    public void flagsAndAccountPersistInTheNamedFile() {
        SPUtil.getInstance("sp_name_long_for").put("menu_guide", true);
        SPUtil.getInstance("sp_name_long_for").put("LX_ACCOUNT", "u1");

        // Reads the file directly through the platform, so this check does not depend on SPUtil's
        // own read path.
        assertTrue(BaseApplication.getInstance().getSharedPreferences("sp_name_long_for", Context.MODE_PRIVATE)
                .getBoolean("menu_guide", false));
        assertEquals("u1", SPUtil.getInstance("sp_name_long_for").getString("LX_ACCOUNT", "LONG_FOR"));
        // A key that was never written reads as the empty string through the one-argument getter.
        assertEquals("", SPUtil.getInstance("sp_name_long_for").getString("key_sp_token"));
        // Names are separate files: the account written under one name is absent from another.
        assertFalse(SPUtil.getInstance("sp_name_avatar").contains("LX_ACCOUNT"));
    }

    @Test
    public void requestFailureToastTellsOfflineFromServerTrouble() {
        // Robolectric's default network is still active here, so a ConnectException gives the
        // server-trouble toast.
        ExceptionUtils.handlerException(new ConnectException());
        ShadowLooper.idleMainLooper();
        assertEquals("服务器开小差了～", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same exception now gives the offline message from the app's
        // resources.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ExceptionUtils.handlerException(new ConnectException());
        ShadowLooper.idleMainLooper();
        assertEquals(BaseApplication.getInstance().getString(R.string.http_connect_error),
                ShadowToast.getTextOfLatestToast());
    }
}

package com.calsalia.ecloud;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.server.WithStandInServer;

/** The shared start of the user centre, scan, shake and browser tests: zhangsan (s002) signed in on a phone that
 * plays sounds and whose owner allowed the camera, storage and microphone; what a screen opens. */
public final class SignedInPhone {
    private SignedInPhone() {
    }

    public static void signIn(StandInServer server) {
        // ARouter keeps the application and main looper of the JVM's first test: it starts afresh on this one's.
        ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
        ARouter.init(BaseApplication.getInstance());
        UserInfoManager.saveToken("{\"lxAccount\":\"zhangsan\",\"token\":\"" + server.issueToken("s002") + "\",\"refreshToken\":\"r\"}");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Shadows.shadowOf(BaseApplication.getInstance()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
    }

    /** Lets the UI thread's clock run on (animations play) until the condition holds; 10 seconds at most. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        WithStandInServer.waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** The next activity the screen (or, through ARouter, the application) starts; waits for the network. */
    public static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        WithStandInServer.waitUntil(() -> {
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            if (next[0] == null) {
                next[0] = Shadows.shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }
}

package com.calsalia.ecloud.update;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SignedInPhone;
import com.calsalia.ecloud.update.mvp.ui.VersionUpdateActivity;
import com.calsalia.ecloud.usercenter.AboutUsActivity;
import com.calsalia.ecloud.usercenter.SettingsActivity;
import com.calsalia.ecloud.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;

/** The version check of the settings, the version dialog of about-us and the download of the update screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest extends WithStandInServer {

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // FileProvider keeps the folders it found for an authority; each test has its own temporary folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        SignedInPhone.signIn(server);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitUntil(() -> settings.findViewById(R.id.iv_tips).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.layout_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, SignedInPhone.started(settings)).setup().get();
        about.findViewById(R.id.layout_version_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("龙信V1.2.0", ((TextView) dialog.findViewById(R.id.tv_version_num)).getText().toString());
        dialog.findViewById(R.id.tv_update_now_btn).performClick();

        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, SignedInPhone.started(about)).setup().get();
        TextView button = update.findViewById(R.id.btn_update);
        button.performClick();
        Intent install = SignedInPhone.started(update);
        assertEquals("已下载100%", button.getText().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in package 1.2.0", new String(Files.readAllBytes(
                new File(FileHelper.ecloud_root, "ecloud.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noUpdateWhenTheVersionsMatch() throws Exception {
        SignedInPhone.signIn(server);
        server.data.getAsJsonArray("ecloud_versions").remove(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, settings.findViewById(R.id.iv_tips).getVisibility());
        settings.findViewById(R.id.layout_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, SignedInPhone.started(settings)).setup().get();
        about.findViewById(R.id.layout_version_update).performClick();
        assertEquals(about.getString(R.string.txt_latest_version_tips), ShadowToast.getTextOfLatestToast());
    }
}

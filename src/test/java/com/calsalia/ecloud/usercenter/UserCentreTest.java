package com.calsalia.ecloud.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SignedInPhone;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.server.WithStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The user centre: a new portrait from a picked photo, and clearing the browser cache only after asking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest extends WithStandInServer {

    /** The phone has a gallery app that picks and crops pictures, and mounted storage with room. */
    private static void phoneWithGallery() throws Exception {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addAction("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, filter);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Picks the photo in the portrait sheet; the gallery crops it into the app's file (or writes nothing). */
    private static UserInformationActivity pickPortrait(Bitmap photo, boolean cropWritesPicture) throws Exception {
        UserInformationActivity screen = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        screen.findViewById(R.id.user_logo_edit_div).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.selectImage).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(screen.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        File dir = screen.getExternalCacheDir() != null ? screen.getExternalCacheDir() : screen.getCacheDir();
        try (OutputStream out = new FileOutputStream(new File(dir, "user_header.jpg"))) {
            if (cropWritesPicture) {
                Bitmap.createScaledBitmap(photo, 300, 300, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        return screen;
    }

    @Test
    public void portraitFromAPickedPhotoIsUploaded() throws Exception {
        SignedInPhone.signIn(server);
        phoneWithGallery();
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);

        // a crop that wrote nothing: the server refuses the empty picture and its message is shown
        pickPortrait(photo, false);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有收到图片", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        pickPortrait(photo, true);
        JsonObject me = server.data.getAsJsonArray("staff").get(1).getAsJsonObject();
        waitUntil(() -> me.get("portrait_url").getAsString().length() > 0);
        waitUntil(() -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(get(me.get("portrait_url").getAsString(), "").length() > 100);

        // a picker that was cancelled asks for no crop
        UserInformationActivity cancelled = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        cancelled.findViewById(R.id.user_logo_edit_div).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectImage).performClick();
        ShadowActivity shadow = Shadows.shadowOf(cancelled);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void clearingTheBrowserCacheAsksFirst() throws Exception {
        CommonSettingActivity screen = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
        File page = new File(screen.getFilesDir().getParent() + "/app_webview/Cache/page.bin");
        page.getParentFile().mkdirs();
        assertTrue(page.createNewFile());

        screen.findViewById(R.id.layout_clear_browser_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_btn_left).performClick();
        assertTrue(page.exists());
        screen.findViewById(R.id.layout_clear_browser_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.normal_dialog_btn_right).performClick();
        assertFalse(page.exists());
        assertEquals(screen.getString(R.string.rce_clear_cache_success), ShadowToast.getTextOfLatestToast());
    }
}

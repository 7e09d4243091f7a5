package cn.rongcloud.rce.lib.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.rongcloud.rce.lib.RceLibMisc;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Portraits for users without one: drawn by the app's CustomPortraitGenerator from the name and
 * id (without one, a plain colour per user), kept as a PNG file (one per id and name) and handed out as a file URI.
 */
public class DefaultPortraitGenerate {

    public interface PortraitResultCallback {
        void onPortraitUriOnUiThread(String uri);
    }

    public static String generateDefaultAvatar(StaffInfo staffInfo) {
        return staffInfo == null ? null : generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId());
    }

    /** The file URI of the default portrait (the app's generator draws it, else a plain colour); null when it cannot be kept. */
    public static String generateDefaultAvatar(String name, String userId) {
        String key = (userId == null ? "" : userId) + "_" + (name == null ? "" : Integer.toHexString(name.hashCode()));
        File file = new File(new File(TaskManager.getInstance().getContext().getFilesDir(), "default_portrait"), key + ".png");
        if (!file.exists()) {
            RceLibMisc.CustomPortraitGenerator generator = RceLibMisc.getCustomPortraitGenerator();
            Bitmap bitmap;
            if (generator != null) {
                bitmap = generator.getPortrait(name, userId);
            } else {
                // Without the app's generator: a plain square in a colour of the user's own.
                bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF000000 | (key.hashCode() & 0x7F7F7F));
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                file.delete();
                return null;
            }
        }
        return Uri.fromFile(file).toString();
    }

    public static void generateDefaultAvatarAsync(final String name, final String userId, final PortraitResultCallback callback) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                final String uri = generateDefaultAvatar(name, userId);
                TaskManager.getInstance().getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPortraitUriOnUiThread(uri);
                    }
                });
            }
        });
    }

    /** True when the text has a Chinese character. */
    public static boolean isChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x4e00 && c <= 0x9fa5) {
                return true;
            }
        }
        return false;
    }
}

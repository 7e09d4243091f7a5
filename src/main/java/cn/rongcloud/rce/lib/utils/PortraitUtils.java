package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.rongcloud.rce.lib.TaskManager;

/**
 * Group portraits kept on the device (files/portrait/&lt;key&gt;.png): made once per key (the
 * groups' member lists give the keys, a group's own portrait is kept under its id) and read back.
 */
public class PortraitUtils {
    private static final PortraitUtils INSTANCE = new PortraitUtils();
    private static File directory;

    public interface CreatePortraitCallback {
        void onCreated(Bitmap bitmap, File file);

        void onError();
    }

    public static void init(Context context) {
        directory = new File(context.getFilesDir(), "portrait");
        directory.mkdirs();
    }

    public static PortraitUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The portrait kept under key, made first when there is none: a size x size tile in a colour
     * the key picks, split into four. The callback is called on the background thread.
     */
    public void assembleAvatar(final String key, final int size, final CreatePortraitCallback callback) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                File file = new File(directory, key + ".png");
                int[] colors = {0xFF75B6F0, 0xFFEEAE5B, 0xFF60BBF2, 0xFFF27C60};
                Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 2), Math.max(size, 2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                int half = bitmap.getWidth() / 2;
                int hash = key.hashCode();
                for (int i = 0; i < 4; i++) {
                    paint.setColor(colors[Math.abs(hash + i) % colors.length]);
                    canvas.drawRect((i % 2) * half, (i / 2) * half, (i % 2 + 1) * half, (i / 2 + 1) * half, paint);
                }
                paint.setColor(Color.WHITE);
                canvas.drawLine(half, 0, half, bitmap.getHeight(), paint);
                canvas.drawLine(0, half, bitmap.getWidth(), half, paint);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    callback.onError();
                    return;
                }
                callback.onCreated(bitmap, file);
            }
        });
    }

    /** The URI of the portrait kept for the group, or null. */
    public static Uri getGroupPortraitUri(String groupId) {
        File file = new File(directory, groupId + ".png");
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static void deleteGroupPortrait(String groupId) {
        new File(directory, groupId + ".png").delete();
    }
}

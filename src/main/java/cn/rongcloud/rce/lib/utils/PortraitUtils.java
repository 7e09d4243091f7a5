package cn.rongcloud.rce.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cn.rongcloud.rce.lib.TaskManager;

import io.rong.imlib.model.UserInfo;

/**
 * Group portraits kept on the device (files/portrait/&lt;key&gt;.png): made per key (the groups'
 * member lists give the keys, a group's own portrait is kept under its id) and read back.
 */
public class PortraitUtils {
    private static final PortraitUtils INSTANCE = new PortraitUtils();
    private static final int[] COLORS = {0xFF75B6F0, 0xFFEEAE5B, 0xFF60BBF2, 0xFFF27C60};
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
    public void assembleAvatar(String key, int size, CreatePortraitCallback callback) {
        assembleAvatar(key, size, callback, null);
    }

    /**
     * As above, the tile made of the users' portraits instead (the first nine, in a grid); a user
     * whose portrait cannot be read gets a tile with the first letter of the name.
     */
    public void assembleAvatar(final String key, final int size, final CreatePortraitCallback callback,
                               final List<UserInfo> users) {
        TaskManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                File file = new File(directory, key + ".png");
                Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 2), Math.max(size, 2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int half = bitmap.getWidth() / 2;
                if (users == null || users.isEmpty()) {
                    int hash = key.hashCode();
                    for (int i = 0; i < 4; i++) {
                        paint.setColor(COLORS[Math.abs(hash + i) % COLORS.length]);
                        canvas.drawRect((i % 2) * half, (i / 2) * half, (i % 2 + 1) * half, (i / 2 + 1) * half, paint);
                    }
                    paint.setColor(Color.WHITE);
                    canvas.drawLine(half, 0, half, bitmap.getHeight(), paint);
                    canvas.drawLine(0, half, bitmap.getWidth(), half, paint);
                } else {
                    int count = Math.min(users.size(), 9);
                    int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
                    int cell = bitmap.getWidth() / columns;
                    for (int i = 0; i < count; i++) {
                        drawTile(canvas, paint, users.get(i), new Rect((i % columns) * cell, (i / columns) * cell,
                                (i % columns + 1) * cell, (i / columns + 1) * cell));
                    }
                }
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

    private static void drawTile(Canvas canvas, Paint paint, UserInfo user, Rect cell) {
        Uri uri = user.getPortraitUri();
        Bitmap portrait = null;
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
            portrait = BitmapFactory.decodeFile(uri.getPath());
        } else if (uri != null && ImageLoader.getInstance().isInited()) {
            portrait = ImageLoader.getInstance().loadImageSync(uri.toString());
        }
        if (portrait != null) {
            canvas.drawBitmap(portrait, null, cell, paint);
            return;
        }
        String id = user.getUserId() == null ? "" : user.getUserId();
        paint.setColor(COLORS[Math.abs(id.hashCode()) % COLORS.length]);
        canvas.drawRect(cell, paint);
        String name = user.getName();
        if (!TextUtils.isEmpty(name)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(cell.height() / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name.substring(0, 1), cell.exactCenterX(), cell.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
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

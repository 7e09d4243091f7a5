/* Stand-in for the IM SDK's UI kit (not served by any registry): the file plugin: picks a file with the system's
 * picker (or a file screen of the app that takes its intent), copies it to the app's cache (a file message names a file on the device) and sends it. */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

public class FilePlugin implements IPluginModule {
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_file);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_file);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        extension.startActivityForPluginResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE), 24, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) {
            return;
        }
        // The app's own file screens answer "paths" (entries "path&&name") in place of a content address.
        java.util.ArrayList<String> paths = data.getStringArrayListExtra("paths");
        final Uri uri = data.getData() != null ? data.getData()
                : paths != null && !paths.isEmpty() ? Uri.fromFile(new File(paths.get(0).split("&&")[0])) : null;
        if (uri == null) {
            return;
        }
        final Context context = extension.getContext().getApplicationContext();
        final String targetId = extension.getTargetId();
        final io.rong.imlib.model.Conversation.ConversationType type = extension.getConversationType();
        new Thread(() -> {
            File file = copy(context, uri);
            final FileMessage content = file != null ? FileMessage.obtain(Uri.fromFile(file)) : null;
            if (content != null) {
                new Handler(Looper.getMainLooper()).post(() ->
                        RongIM.getInstance().sendMediaMessage(Message.obtain(targetId, type, content), null, null, null));
            }
        }).start();
    }

    private static File copy(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = uri.getLastPathSegment();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        }
        File dir = new File(context.getCacheDir(), "rc_files");
        dir.mkdirs();
        File file = new File(dir, new File(name != null ? name : "file").getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException e) {
            RLog.e("FilePlugin", "can't copy " + uri, e);
            return null;
        }
    }
}

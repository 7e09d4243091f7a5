/* Stand-in for the IM SDK's UI kit (not served by any registry): the picture plugin: picks pictures with the
 * phone's gallery app (or a picture screen of the app that takes its intent) and sends them. */
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImagePlugin implements IPluginModule {
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_image);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        // Pictures from the phone's gallery app (the kit has a picture screen of its own).
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .addCategory(Intent.CATEGORY_APP_GALLERY)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(intent, 23, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) {
            return;
        }
        ClipData clip = data.getClipData();
        // The app's own gallery answers "paths", the files of the pictures picked.
        java.util.ArrayList<String> paths = data.getStringArrayListExtra("paths");
        if (paths != null) {
            for (String path : paths) {
                send(Uri.fromFile(new java.io.File(path)));
            }
        } else if (clip == null) {
            send(data.getData());
        } else {
            for (int i = 0; i < clip.getItemCount(); i++) {
                send(clip.getItemAt(i).getUri());
            }
        }
    }

    private void send(Uri uri) {
        if (uri != null) {
            RongIM.getInstance().sendImageMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(),
                    ImageMessage.obtain(uri, uri)), null, null, null);
        }
    }
}

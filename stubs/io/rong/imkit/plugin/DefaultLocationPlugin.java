/* Stand-in for the IM SDK's UI kit (not served by any registry): the location plugin. Picking a place on a map is a
 * vendor service: the stand-in sends the device's last known location (asking for the permission first). */
package io.rong.imkit.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.Locale;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public class DefaultLocationPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_location);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_location);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Context context = extension.getContext();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!PermissionCheckUtil.requestPermissions(currentFragment.getActivity(), permissions)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            Toast.makeText(context, R.string.rc_location_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String poi = String.format(Locale.US, "%.5f, %.5f", best.getLatitude(), best.getLongitude());
        // Unlike the SDK's plugin, which sends the place picked on a map with a map snapshot, this
        // stub sends raw coordinates as the place name and no snapshot picture.
        RongIM.getInstance().sendLocationMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(),
                LocationMessage.obtain(best.getLatitude(), best.getLongitude(), poi, null)), null, null, null);
    }

    /**
     * Empty in this stub, whereas the SDK's plugin receives the picked place from its map screen
     * here and sends it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

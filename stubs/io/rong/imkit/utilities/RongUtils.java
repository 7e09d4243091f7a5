/* Stand-in for the IM SDK's UI kit (not served by any registry): screen measures. */
package io.rong.imkit.utilities;

import android.content.res.Resources;

public class RongUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

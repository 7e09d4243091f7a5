/* Stand-in for the IM SDK's UI kit (not served by any registry): a click listener that ignores clicks coming within
 * half a second of the last one. */
package io.rong.imkit.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long last;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (last == 0 || now - last >= INTERVAL) {
            last = now;
            onDebouncedClick(v);
        }
    }
}

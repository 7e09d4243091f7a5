/* Stand-in for SmartRefreshLayout 1.x (not served by any registry): handed to a header/footer in
 * onInitialized, it leads back to the layout. */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;

public interface RefreshKernel {
    @NonNull
    RefreshLayout getRefreshLayout();
}

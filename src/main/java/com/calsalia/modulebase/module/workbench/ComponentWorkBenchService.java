/*
 * A workbench component contract giving a fragment and a quick dialog built with the caller's
 * context; HomeFragmentUtil returns a null dialog when no service is registered.
 */
package com.calsalia.modulebase.module.workbench;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

public  interface ComponentWorkBenchService {
    Fragment getWorkbenchFragment();

    Dialog getLightAppQuickDialog(Context context);

}

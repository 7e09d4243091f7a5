/*
 * Shows a message as a short Android toast in the given context.
 */
package com.calsalia.app.maia.webkit;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

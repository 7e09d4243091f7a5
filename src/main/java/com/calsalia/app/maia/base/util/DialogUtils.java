/*
 * Builds and shows a two-button AlertDialog whose title and message come from string resources or
 * from plain strings. The resource overload resolves both strings and forwards to the string
 * overload, which adds the confirm and cancel labels.
 */
package com.calsalia.app.maia.base.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calsalia.app.maia.base.R;

public class DialogUtils {

    public static void confirmDialog(Context context, int title, int msg, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        String titleStr = context.getResources().getString(title);
        String msgStr = context.getResources().getString(msg);
        confirmDialog(context, titleStr, msgStr, positiveListener, negativeListener);
    }

    public static void confirmDialog(Context context, String title, String msg,
                                     DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // The button labels always come from this module's resources, so callers cannot change
        // them here; a null listener gives a button that only closes the dialog.
        String positiveStr = context.getResources().getString(R.string.maia_base_dialog_ensure);
        String negativeStr = context.getResources().getString(R.string.maia_base_dialog_cancel);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveStr, positiveListener)
                .setNegativeButton(negativeStr, negativeListener)
                .show();
    }
}

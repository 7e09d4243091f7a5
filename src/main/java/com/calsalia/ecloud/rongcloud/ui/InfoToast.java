/*
 * Builds Toast objects that show custom views. One overload takes a ready-made view. The other two
 * inflate the group_op_result layout and put the message into its text view; the last one also
 * sets gravity and offsets. Every overload returns the toast without showing it, so callers must
 * call show themselves.
 */
package com.calsalia.ecloud.rongcloud.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.R;

public class InfoToast {

    public static Toast makeText(Context context, View view, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }

    public static Toast makeText(Context context, String info, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        // A missing group_op_result_text child would make the setText call below throw
        // NullPointerException.
        View v = inflate.inflate(R.layout.group_op_result, null);
        TextView tv = v.findViewById(com.calsalia.ecloud.rongcloud.R.id.group_op_result_text);
        tv.setText(info);
        toast.setDuration(duration);
        toast.setView(v);
        return toast;
    }

    public static Toast makeText(Context context, String info, int gravity, int xOffset, int yOffset, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.group_op_result, null);
        TextView tv = v.findViewById(com.calsalia.ecloud.rongcloud.R.id.group_op_result_text);
        tv.setText(info);
        toast.setDuration(duration);
        // Gravity and offsets are set on the toast itself, not on the inflated view.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setView(v);
        return toast;
    }
}

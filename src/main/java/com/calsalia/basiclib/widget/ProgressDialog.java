/*
 * Dialog themed NormalProgressDialog whose content is the normalprogressdialog layout, inflated in
 * the constructor. Because of this, the setMessage overloads work before show(); they all write
 * into the progress_title text view.
 */
package com.calsalia.basiclib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.basic.R;

class ProgressDialog extends Dialog {

    private RelativeLayout root;
    private TextView title;
    private final Context ctx;

    public ProgressDialog(Context context) {
        this(context, R.style.NormalProgressDialog);
    }

    private ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.ctx = context;
        init();
    }

    private void init() {
        root = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.normalprogressdialog, null);
        setContentView(root);
        title = (TextView) root.findViewById(R.id.progress_title);
    }

    public void setMessage(String str) {
        title.setText(str);
    }

    public void setMessage(CharSequence str) {
        // Converts to String first, so a null argument throws NullPointerException here.
        title.setText(str.toString());
    }

    public void setMessage(int resId) {
        title.setText(resId);
    }

}

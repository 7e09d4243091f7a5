/*
 * A dialog with two option areas. Tapping either one passes the tapped view's id to the
 * DialogClick callback and then closes the dialog. Tapping the surrounding layout, pressing back
 * or touching outside the dialog only dismisses it. The views are looked up in onCreate, so they
 * exist only once the dialog has been shown.
 */
package com.calsalia.ecloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;

/**
 * 退出登录dialog
 */
class ExitLoginDialog extends AlertDialog implements
        android.view.View.OnClickListener {

    private final Context context;
    private final DialogClick click;
    private final ECloudApp app;
    private LinearLayout login;
    private LinearLayout exit;
    private RelativeLayout dialogLayout;

    interface DialogClick {
        void onClick(int i);
    }

    public ExitLoginDialog(Context context, DialogClick click, ECloudApp app) {
        super(context);
        this.context = context;
        this.click = click;
        this.app = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // The content view is set on the window first, because the findViewById calls below look
        // the option views up in it.
        window.setContentView(R.layout.exit_login_dialog);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.exit_login_dialog_style);
        login = (LinearLayout) this.findViewById(R.id.login_dialog_layout);
        exit = (LinearLayout) this.findViewById(R.id.exit_dialog_layout);
        dialogLayout = (RelativeLayout) this.findViewById(R.id.dialog_layout);
        login.setOnClickListener(this);
        exit.setOnClickListener(this);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // A tap that reaches this layout only dismisses the dialog and never calls the callback.
        dialogLayout
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The callback gets the id of the tapped area and runs before dismiss, while the dialog is
        // still on screen.
        int id = v.getId();
        click.onClick(id);
        dismiss();
    }

}

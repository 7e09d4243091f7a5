/*
 * Shows a message with confirm and cancel buttons in the RceDialog style. The constructors only
 * store the three strings. onCreate, run when the dialog is first shown, inflates the layout and
 * puts the strings in, keeping the layout's own button words for a null or empty text. Both
 * buttons dismiss the dialog, and the confirm one then calls the listener read at click time.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 确认对话框: a message with a confirm button (its word may be given) and a cancel button (its
 * word may be given too). Only the confirm button has a listener; both close the dialog.
 */
public class GeneralDialog extends Dialog {

    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    private final String message;
    private final String positiveText;
    private final String negativeText;
    private OnPositiveClickListener positiveClickListener;

    public GeneralDialog(Context context, String message) {
        this(context, message, null, null);
    }

    public GeneralDialog(Context context, String message, String positiveText) {
        this(context, message, positiveText, null);
    }

    public GeneralDialog(Context context, String message, String positiveText, String negativeText) {
        super(context, R.style.RceDialog);
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /**
     * The listener can be set or replaced after show(), since the click reads the field each time.
     */
    public void setPositiveClickListener(OnPositiveClickListener listener) {
        this.positiveClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_general);
        ((TextView) findViewById(R.id.rce_general_message)).setText(message);
        TextView positiveView = (TextView) findViewById(R.id.rce_general_positive);
        TextView negativeView = (TextView) findViewById(R.id.rce_general_negative);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveView.setText(positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeView.setText(negativeText);
        }
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener runs with it
                // already dismissed.
                dismiss();
                if (positiveClickListener != null) {
                    positiveClickListener.onPositiveClick();
                }
            }
        });
        // Cancel only dismisses; no listener is told.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

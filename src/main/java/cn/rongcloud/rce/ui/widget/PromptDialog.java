/*
 * Holds the texts and options passed to a static factory or the setters, and applies them only in
 * onCreate, which Dialog runs when the dialog is first created or shown. Settings made after that
 * point are stored but not drawn. Each button click calls the listener, if there is one, and then
 * dismisses, so the listener runs while the dialog is still showing.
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
 * 提示对话框: an optional title, a message, and a cancel and a confirm button. Either button
 * closes it after telling the listener.
 */
public class PromptDialog extends Dialog {

    /**
     * Receives button clicks. The dialog dismisses itself after either callback returns, so
     * callbacks need not call dismiss.
     */
    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private final String title;
    private final String message;
    private final String positiveText;
    private boolean cancelDisabled;
    /**
     * Boxed so that null can mean "keep the layout's own colour".
     */
    private Integer positiveTextColor;
    private OnPromptButtonClickedListener listener;

    public static PromptDialog newInstance(Context context, String message) {
        return new PromptDialog(context, null, message, null);
    }

    public static PromptDialog newInstance(Context context, String title, String message) {
        return new PromptDialog(context, title, message, null);
    }

    public static PromptDialog newInstance(Context context, String title, String message, String positiveText) {
        return new PromptDialog(context, title, message, positiveText);
    }

    /**
     * Private, so instances come only from newInstance. A null title hides the title view, and a
     * null positiveText keeps the layout's button text.
     */
    private PromptDialog(Context context, String title, String message, String positiveText) {
        super(context, R.style.RceDialog);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
    }

    public PromptDialog setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The confirm button's text colour (a colour value, e.g. red for a destructive action).
     */
    public void setPositiveTextColor(int color) {
        positiveTextColor = color;
    }

    /**
     * Leaves only the confirm button.
     */
    public void disableCancel() {
        cancelDisabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_dialog_prompt);
        TextView titleView = (TextView) findViewById(R.id.rce_prompt_title);
        TextView messageView = (TextView) findViewById(R.id.rce_prompt_message);
        TextView positiveView = (TextView) findViewById(R.id.rce_prompt_positive);
        TextView negativeView = (TextView) findViewById(R.id.rce_prompt_negative);
        // An empty or null title hides the title row instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveView.setText(positiveText);
        }
        if (positiveTextColor != null) {
            positiveView.setTextColor(positiveTextColor);
        }
        // Hiding the view leaves only the confirm button, even though a click listener is still
        // attached to this view below.
        if (cancelDisabled) {
            negativeView.setVisibility(View.GONE);
        }
        // The listener runs first and the dialog is then dismissed; with no listener, a click only
        // closes the dialog.
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
                dismiss();
            }
        });
    }
}

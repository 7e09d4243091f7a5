/*
 * A Builder collects text, colours, an icon and listeners, and build() hands the Builder itself to
 * a new fragment, which reads it later in onCreateView. The Builder is held only in a field and
 * not in the fragment's arguments, so a fragment recreated by the system has none and closes
 * itself. Empty strings or zero ids hide the matching view or keep the layout's default, so only
 * what was set is shown.
 */
package cn.rongcloud.rce.ui.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 简单对话框 shown as a fragment: an icon, a title, a message and up to two buttons, made by its
 * Builder. A button without a listener just closes the dialog; one with a listener leaves that to
 * the listener.
 */
public class SimpleDialog extends DialogFragment {

    public interface OnClickListener {
        void onClick(SimpleDialog dialog);
    }

    /**
     * Set by Builder.build. It is null after the system recreates the fragment, which onCreate and
     * onCreateView both check.
     */
    private Builder builder;

    public static class Builder {
        private final Context context;
        /**
         * 0 means no icon, and the icon view is then hidden.
         */
        private int iconId;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Colour resource ids, where 0 keeps the layout's text colour.
         */
        private int positiveColorId;
        private int negativeColorId;
        /**
         * Passed to DialogFragment.setCancelable in build, so back presses and outside touches
         * close the dialog unless this is turned off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(@DrawableRes int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource overloads resolve the string right away through the Builder's context.
         */
        public Builder setMessage(@StringRes int messageId) {
            return setMessage(context.getString(messageId));
        }

        /**
         * A button with null or empty text is hidden, and a null listener makes the button just
         * dismiss the dialog.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setPositiveTextColor(@ColorRes int colorId) {
            positiveColorId = colorId;
            return this;
        }

        public Builder setNegativeTextColor(@ColorRes int colorId) {
            negativeColorId = colorId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SimpleDialog build() {
            SimpleDialog dialog = new SimpleDialog();
            dialog.builder = this;
            // Applied to the fragment at build time, rather than read from the Builder later.
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        // STYLE_NO_TITLE removes the window's title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Brought back by the system without its builder: nothing to show.
        if (builder == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rce_dialog_simple, container, false);
        // After recreation, the layout is returned unfilled, and the dismiss requested in onCreate
        // closes it.
        if (builder == null) {
            return view;
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.rce_simple_icon);
        if (builder.iconId != 0) {
            iconView.setImageResource(builder.iconId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        setText((TextView) view.findViewById(R.id.rce_simple_title), builder.title);
        setText((TextView) view.findViewById(R.id.rce_simple_message), builder.message);
        bindButton((TextView) view.findViewById(R.id.rce_simple_positive), builder.positiveText,
                builder.positiveColorId, builder.positiveListener);
        bindButton((TextView) view.findViewById(R.id.rce_simple_negative), builder.negativeText,
                builder.negativeColorId, builder.negativeListener);
        return view;
    }

    /**
     * Empty or null text hides the view instead of showing it blank.
     */
    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * The listener is final so that the anonymous click handler can capture it.
     */
    private void bindButton(TextView button, String text, int colorId, final OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (colorId != 0) {
            button.setTextColor(getResources().getColor(colorId));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener receives the dialog and must dismiss it itself if it should close.
                if (listener != null) {
                    listener.onClick(SimpleDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }
}

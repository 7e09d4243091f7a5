/*
 * Builds a dialog without a title from settings gathered by a builder. create() passes the builder
 * to the private constructor. The constructor inflates the holder's view into a frame with the
 * chosen background, wires the click listeners, and then places and sizes the window. Settings
 * changed on the builder after create() do not reach that dialog, and show and dismiss forward to
 * it.
 */
package com.calsalia.app.maia.webkit.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.calsalia.app.maia.webkit.view.dialog.holder.ViewHolder;
import com.calsalia.app.maia.webkit.view.dialog.listener.OnClickListener;

/**
 * A dialog at an edge of the screen (gravity) showing a content layout; every view with an id in
 * the content reports its clicks to the listener.
 */
public class LongForDialog {

    private final Dialog dialog;

    private LongForDialog(final Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(builder.cancelable);
        FrameLayout frame = new FrameLayout(builder.context);
        frame.setBackgroundResource(builder.backgroundRes);
        // The view the holder returns is added to the frame here. It must come back without a
        // parent, since addView fails for a view that already has one.
        View content = builder.holder.inflate(LayoutInflater.from(builder.context), frame);
        frame.addView(content);
        // Without a listener, this dialog sets no click handlers on the content.
        if (builder.listener != null) {
            listen(content, builder.listener);
        }
        dialog.setContentView(frame);
        Window window = dialog.getWindow();
        // getWindow can be null, so gravity and size are applied only when a window exists. Width
        // always matches the parent, and height does so only when expanded.
        if (window != null) {
            window.setGravity(builder.gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    builder.expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void listen(View view, final OnClickListener listener) {
        // Only views with an id report clicks. The listener gets this dialog and the clicked view,
        // so it can tell views apart by id and dismiss the dialog.
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(LongForDialog.this, v);
                }
            });
        }
        // Recurses into every nested group, so a view deep inside layouts still reports. A group
        // with an id reports too, while its children get their own handlers.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listen(group.getChildAt(i), listener);
            }
        }
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private boolean expanded;
        /**
         * Zero until set, which is Gravity.NO_GRAVITY. A backgroundRes of zero leaves the frame
         * without a background.
         */
        private int gravity;
        private int backgroundRes;
        private OnClickListener listener;
        /**
         * Must be set before create(), since the constructor calls inflate on it without a check.
         */
        private ViewHolder holder;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContentHolder(ViewHolder holder) {
            this.holder = holder;
            return this;
        }

        public Builder setContentBackgroundResource(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public LongForDialog create() {
            return new LongForDialog(this);
        }
    }
}

/*
 * A TextView that builds its text in a private SpannableStringBuilder. Callers clear the buffer,
 * add plain pieces and coloured clickable names, then call show() to put it on screen. delete and
 * replace also work on the buffer, but only replace shows the result at once. Name spans report
 * clicks to their listener; when a clicked colour is set, a background also flashes over the name
 * for 200 ms before show() restores the buffer. The LinkMovementMethod set in the constructor
 * routes touches to the spans.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text built from pieces, some of them clickable names: the pieces are added to a buffer and
 * show() puts the buffer on screen. A clicked name is briefly backed by the clicked colour.
 */
public class SpannableTextView extends TextView {

    public interface OnTextClickedListener {
        void onTextClicked(View v);
    }

    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Transparent, the default, turns the click flash off.
     */
    private int mClickedBackgroundColor = Color.TRANSPARENT;

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setClickedBackgroundColor(int color) {
        mClickedBackgroundColor = color;
    }

    /**
     * Empties text and spans of the buffer only; the text on screen stays until show().
     */
    public void clear() {
        mBuilder.clear();
        mBuilder.clearSpans();
    }

    public SpannableTextView addString(String text) {
        // A null piece adds nothing.
        mBuilder.append(text == null ? "" : text);
        return this;
    }

    public SpannableTextView addSpannableString(String text, Object span, int flags) {
        // The span covers exactly the appended text. With 5 characters in the buffer, appending
        // "Tom" spans 5 to 8. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        int start = mBuilder.length();
        mBuilder.append(text);
        mBuilder.setSpan(span, start, mBuilder.length(), flags);
        return this;
    }

    public SpannableTextView addSpannableString(String text, int color, OnTextClickedListener listener) {
        return addSpannableString(text, color, listener, null);
    }

    /**
     * Adds a name in the colour that tells the listener when clicked; outSpan[0], when given,
     * receives the span so that the name can be replaced later.
     */
    public SpannableTextView addSpannableString(String text, int color, OnTextClickedListener listener, ClickableSpan[] outSpan) {
        NameSpan span = new NameSpan(color, listener);
        // outSpan is an optional array of at least one slot. The span stored there can later be
        // passed to getSpanStart and getSpanEnd to find the name.
        if (outSpan != null && outSpan.length > 0) {
            outSpan[0] = span;
        }
        return addSpannableString(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public int length() {
        return mBuilder.length();
    }

    public void delete(int start, int end) {
        // The change stays in the buffer until show().
        mBuilder.delete(start, end);
    }

    public int getSpanStart(Object span) {
        return mBuilder.getSpanStart(span);
    }

    public int getSpanEnd(Object span) {
        return mBuilder.getSpanEnd(span);
    }

    /**
     * Puts text in place of start..end (keeping the span over it) and shows the result.
     */
    public void replace(String text, int start, int end) {
        mBuilder.replace(start, end, text);
        show();
    }

    public void show() {
        setText(mBuilder, BufferType.SPANNABLE);
    }

    private class NameSpan extends ClickableSpan {
        private final int color;
        private final OnTextClickedListener listener;

        NameSpan(int color, OnTextClickedListener listener) {
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            CharSequence text = getText();
            if (text instanceof Spanned && mClickedBackgroundColor != Color.TRANSPARENT) {
                // The flash is drawn on a separate builder, so the buffer itself never holds the
                // background span.
                final SpannableStringBuilder shown = new SpannableStringBuilder(text);
                // A position below 0, meaning the span was not found, is clamped to 0.
                shown.setSpan(new BackgroundColorSpan(mClickedBackgroundColor), shown.getSpanStart(this) < 0 ? 0 : shown.getSpanStart(this),
                        shown.getSpanEnd(this) < 0 ? 0 : shown.getSpanEnd(this), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(shown);
                // After 200 ms show() puts the buffer back, including any edits made to it in the
                // meantime.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                }, 200);
            }
            // The listener is told whether or not a flash was shown.
            if (listener != null) {
                listener.onTextClicked(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Names are drawn in their own colour and without the underline a clickable span gets
            // by default.
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}

/*
 * Builds one styled text by appending pieces to a single SpannableStringBuilder. append records
 * where the newest piece starts, and each style call spans from there to the current end. A style
 * call therefore styles only the piece appended just before it. create returns the live builder,
 * so later calls still change it.
 */
package com.calsalia.basiclib.review.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece: each style setter applies to the piece appended last.
 */
public final class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    /**
     * Text size in pixels.
     */
    public SpanUtils setFontSize(int sizePx) {
        return span(new AbsoluteSizeSpan(sizePx));
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils span(Object what) {
        // Android rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span, so null or empty last
        // pieces get none.
        if (start < builder.length()) {
            builder.setSpan(what, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}

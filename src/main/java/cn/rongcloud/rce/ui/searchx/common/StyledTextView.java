/*
 * A TextView that colours one character range of its text, used to highlight a search keyword.
 * setTextAndStyle wraps the text in a foreground span of the given colour resource, or of the
 * default highlight colour. It falls back to plain text when the range runs past the end.
 */
package cn.rongcloud.rce.ui.searchx.common;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 用于高亮显示搜索关键字的TextView
 */
public class StyledTextView extends TextView {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextAndStyle(CharSequence text, @ColorRes int colorId, int start, int end) {
        // Null or empty text returns without touching the view, so the previous text stays shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context context = getContext();
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, colorId));
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Either bound past the text length shows the text unstyled, instead of letting setSpan
        // throw an index exception.
        if (start > text.length() || end > text.length()) {
            setText(text);
            return;
        }
        // A negative bound, such as -1 for no match, skips the span and shows the plain text.
        if (start >= 0 && end >= 0) {
            ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(ssb);
    }

    /**
     * Uses the default search highlight colour resource.
     */
    public void setTextAndStyle(CharSequence text, int start, int end) {
        setTextAndStyle(text, R.color.rce_search_highlight, start, end);
    }
}

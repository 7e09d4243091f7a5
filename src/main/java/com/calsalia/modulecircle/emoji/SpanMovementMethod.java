/*
 * Routes touches on a TextView to the ClickableSpan under the finger. On down it selects the
 * span's text range and on up it calls onClick. Touches outside a span, and all other actions,
 * return false so the view handles them.
 */
package com.calsalia.modulecircle.emoji;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanMovementMethod extends BaseMovementMethod {

    private static SpanMovementMethod sInstance;

    /**
     * Lazily creates one shared instance on first call, without synchronisation.
     */
    public static SpanMovementMethod getInstance() {
        if (sInstance == null) sInstance = new SpanMovementMethod();
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. This way the line and offset lookups match the drawn text.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // A touch off any span clears the selection and falls through to return false.
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Each newly attached text starts with no selection.
        Selection.removeSelection(text);
    }
}

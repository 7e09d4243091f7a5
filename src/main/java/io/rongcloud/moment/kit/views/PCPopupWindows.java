/*
 * A popup with two text buttons on a dark bar, praise and comment, built in code. Either button
 * first closes the popup, then calls the matching listener method if a listener is set.
 * showPopupWindow measures the bar and places its right edge at the anchor's left edge, centred on
 * the anchor vertically.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The small bar beside a moment's button with 赞 (praise) and 评论 (comment).
 */
public class PCPopupWindows extends PopupWindow {

    public interface OnPCItemClickListener {
        void onPraiseClick();

        void onCommentClick();
    }

    private OnPCItemClickListener mListener;

    public PCPopupWindows(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFF4C4C4C);
        bar.addView(item(context, "赞", true));
        bar.addView(item(context, "评论", false));
        setContentView(bar);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, outside touches close the popup. Focusable lets the back
        // key close it and keeps touches from reaching the views below.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView item(Context context, String text, final boolean praise) {
        TextView item = new TextView(context);
        // The padding is 12 dp, doubled horizontally. At density 3.0 that is 36 px above and below
        // and 72 px at the sides.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setTextColor(Color.WHITE);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so the bar is gone whatever the listener then opens.
                // With no listener the tap only closes it.
                dismiss();
                if (mListener == null) {
                    return;
                }
                if (praise) {
                    mListener.onPraiseClick();
                } else {
                    mListener.onCommentClick();
                }
            }
        });
        return item;
    }

    public void setOnPCClickListener(OnPCItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the bar to the left of the button, centred on it.
     */
    public void showPopupWindow(View anchor) {
        // The popup has not been laid out before it is shown, so its content is measured here to
        // get the size that placing it needs.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at (900, 500), 60 px high, and a bar measuring 400 by 120 px give x =
        // 500 and y = 500 + (60 - 120) / 2 = 470.
        int x = location[0] - getContentView().getMeasuredWidth();
        int y = location[1] + (anchor.getHeight() - getContentView().getMeasuredHeight()) / 2;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}

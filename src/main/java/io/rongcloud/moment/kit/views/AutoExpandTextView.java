package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The text of a moment: a long text is cut to a few lines with 全文 under it, which opens the whole
 * text (then 收起 closes it again) and tells the listener.
 */
public class AutoExpandTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 6;

    public interface OnExpandClickListener {
        void onExpandClick(boolean isExpand);
    }

    private final TextView mText;
    private final TextView mToggle;
    private boolean mExpanded;
    private OnExpandClickListener mListener;

    public AutoExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new TextView(context);
        mText.setTextColor(0xFF262626);
        addView(mText);
        mToggle = new TextView(context);
        mToggle.setTextColor(0xFF576B95);
        mToggle.setVisibility(GONE);
        addView(mToggle);
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                update();
                if (mListener != null) {
                    mListener.onExpandClick(mExpanded);
                }
            }
        });
    }

    public void setOnExpandClickListener(OnExpandClickListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        mText.setText(text);
        mExpanded = false;
        update();
        // Whether the text needs more lines than the collapsed ones is known once it is laid out.
        mText.post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    public CharSequence getText() {
        return mText.getText();
    }

    private void update() {
        mText.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        boolean longText = mText.getLineCount() > COLLAPSED_LINES;
        mToggle.setVisibility(longText || mExpanded ? VISIBLE : GONE);
        mToggle.setText(mExpanded ? "收起" : "全文");
    }
}

/*
 * Draws the text as usual and then, when the stored visibility is VISIBLE, a bar under it in the
 * primary colour. INVISIBLE and GONE both leave the bar out.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 标签文字, with a bar under it that marks the chosen tab. The bar starts hidden.
 */
public class UnderlineTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int underlineVisibility = View.GONE;

    public UnderlineTextView(Context context) {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color_primary));
    }

    public void setUnderlineVisibility(int visibility) {
        underlineVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlineVisibility == View.VISIBLE) {
            float thickness = 2 * getResources().getDisplayMetrics().density;
            float textWidth = getPaint().measureText(String.valueOf(getText()));
            // The bar matches the text's width and is centred: a 200 px view with 80 px of text
            // gets a bar from 60 to 140, 2 dp high at the bottom.
            float left = (getWidth() - textWidth) / 2;
            canvas.drawRect(left, getHeight() - thickness, left + textWidth, getHeight(), paint);
        }
    }
}

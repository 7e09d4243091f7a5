/*
 * Inflates an icon-over-text layout into this vertical, centered LinearLayout and fills it from
 * two custom attributes.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 图标在上、文字在下的按钮, set from the layout with app:itv_icon and app:itv_text.
 */
public class IconTextView extends LinearLayout {

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // attachToRoot true puts the inflated views inside this layout, so findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.rce_icon_text_view, this, true);
        // A missing itv_icon gives resource id 0, so no image is set; a missing itv_text leaves
        // the text empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextView);
        ((ImageView) findViewById(R.id.rce_itv_icon)).setImageResource(a.getResourceId(R.styleable.IconTextView_itv_icon, 0));
        ((TextView) findViewById(R.id.rce_itv_text)).setText(a.getString(R.styleable.IconTextView_itv_text));
        a.recycle();
    }
}

/*
 * Inflates a settings row and fills its title and detail from custom attributes. Every other
 * method passes straight through to the inner SwitchButton, so the checked state and the listeners
 * live there.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * 设置列表中带开关的一行: a title (app:item_title), an optional line under it (app:item_detail)
 * and a switch at the right end.
 */
public class ListItemSwitchButton extends LinearLayout {
    private final SwitchButton switchButton;

    public ListItemSwitchButton(Context context) {
        this(context, null);
    }

    public ListItemSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rce_list_item_switch_button, this, true);
        TextView titleView = (TextView) findViewById(R.id.rce_item_title);
        TextView detailView = (TextView) findViewById(R.id.rce_item_detail);
        switchButton = (SwitchButton) findViewById(R.id.rce_item_switch);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemSwitchButton);
        titleView.setText(a.getString(R.styleable.ListItemSwitchButton_item_title));
        String detail = a.getString(R.styleable.ListItemSwitchButton_item_detail);
        detailView.setText(detail);
        // A missing or empty detail hides its line with GONE, so the title takes the row alone.
        detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        a.recycle();
    }

    /**
     * Reads the switch itself; the row holds no checked state of its own.
     */
    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    /**
     * Sets the state without the sliding (the change listener still hears of it).
     */
    public void setCheckedImmediately(boolean checked) {
        switchButton.setCheckedImmediately(checked);
    }

    /**
     * Replaces any listener set before, since setOnCheckedChangeListener holds one.
     */
    public void setSwitchButtonChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Heard after a tap has already turned the switch.
     */
    public void setSwitchButtonClickListener(View.OnClickListener listener) {
        // Also replaces the switch's single click listener.
        switchButton.setOnClickListener(listener);
    }
}

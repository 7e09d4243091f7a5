package com.calsalia.basiclib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.basic.R;

/**
 * Prompt dialog with an optional title, a message and one to three buttons (left, right,
 * middle). Settings made after show() take effect at once. A button without a listener only
 * closes the dialog; a listener must call dismiss() itself.
 */
public class NormalDialog extends Dialog {

    private String title = "";
    private String content = "";
    private boolean titleShow = true;
    private int btnNum = 2;
    private String[] btnTexts = {"取消", "确定", "继续"};
    private int[] btnTextColors;
    private float cornerRadiusDp = 3;
    private int contentGravity = android.view.Gravity.CENTER_VERTICAL;
    private OnBtnClickL[] listeners = new OnBtnClickL[0];

    private TextView tvTitle;
    private TextView tvContent;
    private TextView[] buttons;

    public NormalDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tvTitle = (TextView) findViewById(R.id.normal_dialog_title);
        tvContent = (TextView) findViewById(R.id.normal_dialog_content);
        buttons = new TextView[]{(TextView) findViewById(R.id.normal_dialog_btn_left),
                (TextView) findViewById(R.id.normal_dialog_btn_right),
                (TextView) findViewById(R.id.normal_dialog_btn_middle)};
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = positionOf(index);
                    if (position >= 0 && position < listeners.length && listeners[position] != null) {
                        listeners[position].onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
        }
        bind();
    }

    /**
     * Fills the views from the settings; before onCreate there is nothing to fill.
     */
    private void bind() {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setText(title);
        tvTitle.setVisibility(titleShow ? View.VISIBLE : View.GONE);
        tvContent.setText(content);
        tvContent.setGravity(contentGravity);
        // One button is the right (confirm) one, two are left and right, three add the middle.
        int[] order = order();
        for (TextView button : buttons) {
            button.setVisibility(View.GONE);
        }
        for (int i = 0; i < order.length; i++) {
            TextView button = buttons[order[i]];
            button.setVisibility(View.VISIBLE);
            if (i < btnTexts.length) {
                button.setText(btnTexts[i]);
            }
            if (btnTextColors != null && i < btnTextColors.length) {
                button.setTextColor(btnTextColors[i]);
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(cornerRadiusDp * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = (LinearLayout) findViewById(R.id.normal_dialog_root);
        root.setBackgroundDrawable(background);
    }

    public NormalDialog title(String title) {
        this.title = title;
        bind();
        return this;
    }

    public NormalDialog content(String content) {
        this.content = content;
        bind();
        return this;
    }

    public NormalDialog isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
        bind();
        return this;
    }

    /**
     * 1, 2 or 3 buttons; other values are clamped.
     */
    public NormalDialog btnNum(int btnNum) {
        this.btnNum = Math.max(1, Math.min(3, btnNum));
        bind();
        return this;
    }

    /**
     * Texts from left to right of the buttons shown.
     */
    public NormalDialog btnText(String... btnTexts) {
        this.btnTexts = btnTexts;
        bind();
        return this;
    }

    /**
     * Colours from left to right of the buttons shown.
     */
    public NormalDialog btnTextColor(int... btnTextColors) {
        this.btnTextColors = btnTextColors;
        bind();
        return this;
    }

    public NormalDialog cornerRadius(float cornerRadiusDp) {
        this.cornerRadiusDp = cornerRadiusDp;
        bind();
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        this.contentGravity = gravity;
        bind();
        return this;
    }

    /**
     * Listeners from left to right of the buttons shown.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners == null ? new OnBtnClickL[0] : listeners;
    }

    /**
     * Button views (0 left, 1 right, 2 middle) shown, from left to right.
     */
    private int[] order() {
        return btnNum == 1 ? new int[]{1} : btnNum == 2 ? new int[]{0, 1} : new int[]{0, 2, 1};
    }

    private int positionOf(int button) {
        int[] order = order();
        for (int i = 0; i < order.length; i++) {
            if (order[i] == button) {
                return i;
            }
        }
        return -1;
    }
}

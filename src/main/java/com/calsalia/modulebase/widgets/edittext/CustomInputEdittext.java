/*
 * Builds a horizontal row in code: a single-line, borderless EditText that takes all free width,
 * followed by a 32 dp square image button that starts hidden. Callers set the button's image,
 * click action and visibility. They switch the field between masked and clear text with
 * hideContent and showContent.
 */
package com.calsalia.modulebase.widgets.edittext;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Login input line: an edit field with a button on its right (clear the account, show or hide
 * the password).
 */
public class CustomInputEdittext extends LinearLayout {

    private final EditText editText;
    private final ImageView rightBtn;

    public CustomInputEdittext(Context context) {
        this(context, null);
    }

    public CustomInputEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackgroundDrawable(null);
        // Width 0 with weight 1 lets the field fill whatever space the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightBtn = new ImageView(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(rightBtn, new LayoutParams(size, size));
        // GONE takes no room, so the field spans the whole row until showRightBtn is called.
        rightBtn.setVisibility(GONE);
    }

    /**
     * The text typed, never null.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the new text.
        editText.setSelection(editText.getText().length());
    }

    public void setInputListener(TextWatcher watcher) {
        // Adds rather than replaces, so each call stacks one more watcher.
        editText.addTextChangedListener(watcher);
    }

    public void setRightBtnClickListener(View.OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    public void setRightBtnRes(@DrawableRes int resId) {
        rightBtn.setImageResource(resId);
    }

    public void showRightBtn() {
        rightBtn.setVisibility(VISIBLE);
    }

    public void hideRightBtn() {
        rightBtn.setVisibility(GONE);
    }

    /**
     * Shows the text in clear (password visible).
     */
    public void showContent() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * Masks the text (password hidden).
     */
    public void hideContent() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private void setInputType(int type) {
        // Changing the input type can move the cursor, so its end is kept and restored, clamped
        // from 0 to the text length; a selection end of -1 (no selection) becomes 0.
        int selection = editText.getSelectionEnd();
        editText.setInputType(type);
        editText.setSelection(Math.max(0, Math.min(selection, editText.getText().length())));
    }
}

/*
 * Builds a horizontal row of a borderless single-line EditText, which takes all the width left,
 * and an 18 dp clear button. The constructor copies five standard layout attributes onto the
 * field. It then registers itself as the field's focus and text listener, and those two callbacks
 * keep the button shown only while the field is focused and non-empty. Other text and editor
 * listeners are passed straight to the inner field.
 */
package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清除按钮的输入框: an input field with a clear button at its right end, shown while the field
 * has focus and text. A tap on the button empties the field and tells the clear listeners. The
 * layout's android:hint, android:inputType, android:maxLength, android:imeOptions and
 * android:textSize go to the field; getText() gives its text as a String.
 */
public class ClearWriteEditText extends LinearLayout implements View.OnFocusChangeListener, TextWatcher {

    public interface OnTextClearListener {
        void onTextClear(View view);
    }

    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] FIELD_ATTRS = {android.R.attr.textSize, android.R.attr.hint,
            android.R.attr.maxLength, android.R.attr.inputType, android.R.attr.imeOptions};

    private final EditText editText;
    private final ImageView clearView;
    private final List<OnTextClearListener> clearListeners = new ArrayList<>();

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        // Indexes 0 to 4 below follow FIELD_ATTRS: text size, hint, max length, input type and IME
        // options.
        TypedArray a = context.obtainStyledAttributes(attrs, FIELD_ATTRS);
        // The default is 16 sp turned into pixels, so both branches pass a pixel size to
        // COMPLEX_UNIT_PX.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics())));
        editText.setHint(a.getText(1));
        // -1 marks a missing attribute and leaves the field unlimited. Any value of 0 or more
        // installs a LengthFilter, so a maxLength of 0 accepts no text.
        int maxLength = a.getInt(2, -1);
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        editText.setInputType(a.getInt(3, InputType.TYPE_CLASS_TEXT));
        editText.setImeOptions(a.getInt(4, 0));
        a.recycle();
        // Width 0 with weight 1 lets the field take whatever space the fixed-size button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        clearView = new ImageView(context);
        clearView.setImageResource(R.drawable.rce_ic_clear_write);
        int size = (int) (getResources().getDisplayMetrics().density * 18);
        addView(clearView, new LayoutParams(size, size));
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged, which hides the button while the field
                // is focused. The listeners then get this wrapper, not the inner EditText.
                editText.setText("");
                for (OnTextClearListener listener : clearListeners) {
                    listener.onTextClear(ClearWriteEditText.this);
                }
            }
        });
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        // The button starts hidden and appears only after focus or typing.
        setClearButtonVisibility(View.GONE);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // When text is set, the cursor goes to its end; a null text skips this step.
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        // Null and a listener equal to one already held are ignored, so each listener hears a
        // clear once.
        if (listener != null && !clearListeners.contains(listener)) {
            clearListeners.add(listener);
        }
    }

    /**
     * Shows (VISIBLE) or hides (anything else) the clear button.
     */
    public void setClearButtonVisibility(int visibility) {
        // INVISIBLE is turned into GONE, so a hidden button gives its space to the field.
        clearView.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearButtonVisibility(hasFocus && !TextUtils.isEmpty(editText.getText()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Only focused edits change the button, so setText on an unfocused field leaves it hidden
        // until focus returns.
        if (editText.isFocused()) {
            setClearButtonVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

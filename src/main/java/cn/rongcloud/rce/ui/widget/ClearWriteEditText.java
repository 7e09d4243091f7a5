package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带清除按钮的输入框: while it has focus and text, a clear button sits at its right end; a tap on
 * it empties the field and tells the clear listeners.
 */
public class ClearWriteEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface OnTextClearListener {
        void onTextClear(View view);
    }

    private final Drawable clearDrawable;
    private final List<OnTextClearListener> clearListeners = new ArrayList<>();
    private OnFocusChangeListener outerFocusListener;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = getResources().getDrawable(R.drawable.rce_ic_clear_write);
        int size = (int) (getResources().getDisplayMetrics().density * 18);
        clearDrawable.setBounds(0, 0, size, size);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setClearButtonVisibility(View.GONE);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        if (listener != null && !clearListeners.contains(listener)) {
            clearListeners.add(listener);
        }
    }

    /**
     * Shows (VISIBLE) or hides (anything else) the clear button.
     */
    public void setClearButtonVisibility(int visibility) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visibility == View.VISIBLE ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        outerFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            if (event.getX() >= right - clearDrawable.getBounds().width() - getCompoundDrawablePadding() && event.getX() <= getWidth()) {
                setText("");
                for (OnTextClearListener listener : clearListeners) {
                    listener.onTextClear(this);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearButtonVisibility(hasFocus && !TextUtils.isEmpty(getText()) ? View.VISIBLE : View.GONE);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        if (clearDrawable != null && isFocused()) {
            setClearButtonVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

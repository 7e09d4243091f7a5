package com.calsalia.modulecircle.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.calsalia.modulecircle.R;

/**
 * EditText that limits how many digits may follow the decimal point. The count comes from the
 * decimalNumber attribute and defaults to 1.
 */
public class DecimalEditText extends AppCompatEditText {

    private static final int DEFAULT_DECIMAL_NUMBER = 1;
    private int mDecimalNumber = DEFAULT_DECIMAL_NUMBER;

    /**
     *            继承 EditText 的构造方法
     */
    public DecimalEditText (Context context) {
        this(context,null,R.attr.editTextStyle);
    }

    public DecimalEditText (Context context, AttributeSet attrs) {
        this(context,attrs,R.attr.editTextStyle);
    }

    public DecimalEditText (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DecimalEditText);
        mDecimalNumber = ta.getInt(R.styleable.DecimalEditText_decimalNumber, DEFAULT_DECIMAL_NUMBER);
        ta.recycle();
        init();
    }


    /**
     * 初始化输入格式为XX位小数
     */
    private void init(){
        InputFilter[] filters = { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 这里的dest就是原来的字符串，即EditText里现有的字符串
                String temp = dest.toString();
                // 内容为空时输入"."，则补为"0."
                if (source.equals(".") && temp.length() == 0) {
                    return "0.";
                }
                if (temp.contains(".")) {
                    // Drops input whose resulting text would have more than mDecimalNumber
                    // characters after the dot. With 1 place and "12.3", typing at the end gives
                    // "12.34", which has 2 after the dot, so it is rejected.
                    String result = temp.substring(0, dstart) + source.subSequence(start, end)
                            + temp.substring(dend);
                    int dot = result.indexOf(".");
                    if (dot >= 0 && result.length() - dot - 1 > mDecimalNumber) {

                        return "";//删除多余输入的字
                    }
                }
                return null;

            }
        } };
        setFilters(filters);

    }

    /**
     *  获取小数位数
     */
    public int getDecimalNumber() {
        return mDecimalNumber;
    }

    /**
     * 设置小数位数
     */
    public void setDecimalNumber(int decimalNumber) {
        // The filter reads this field on every edit, so a new value applies to later input without
        // rebuilding the filter.
        this.mDecimalNumber = decimalNumber;
    }


}

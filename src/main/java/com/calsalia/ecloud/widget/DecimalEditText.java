/*
 * An EditText whose input filter limits how many digits can be typed after the decimal point. The
 * limit comes from the decimalNumber XML attribute, with a default of 1. The filter reads the
 * field on every edit, so setDecimalNumber takes effect for the next keystroke.
 */
package com.calsalia.ecloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.calsalia.ecloud.R;

/**
 * 可以限制输入小数位数的EditText
 */
public class DecimalEditText extends EditText {
	private static final int DEFAULT_DECIMAL_NUMBER = 1;// 默认的小数位数是1位

	private int mDecimalNumber = DEFAULT_DECIMAL_NUMBER;// 限制小数的位数

	public DecimalEditText(Context context) {
		this(context, null, R.attr.editTextStyle);
	}

	public DecimalEditText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.editTextStyle);
	}

	public DecimalEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DecimalEditText);
		// 设置小数位的个数
		mDecimalNumber = a.getInt(R.styleable.DecimalEditText_decimalNumber,
				DEFAULT_DECIMAL_NUMBER);
		a.recycle();

		init();
	}

	private void init() {
		/************* 设置小数位数限制输入的核心代码 ******************/
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String dValue = dest.toString();
				// A dot typed into an empty field is turned into "0.".
				if (source.equals(".") && dValue.length() == 0) {
					return "0.";
				}
				if (dValue.contains(".")) {
					// Digits between the dot and the edit point, e.g. dest "3.14" with dstart 4 and
					// the dot at 1 gives 2. With a limit of 2, the input is dropped.
					int cursorPostion = dstart - dValue.indexOf(".") - 1;
					if (cursorPostion >= mDecimalNumber) {
						return "";
					}
				}
				// Returning null accepts the input unchanged.
				return null;
			} 
		} });
	}

	// 得到小数的位数
	public int getDecimalNumber() {
		return mDecimalNumber;
	}

	// 设置小数的位数
	public void setDecimalNumber(int decimalNumber) {
		this.mDecimalNumber = decimalNumber;
	}
}

/*
 * Limits an EditText to mMaxLength characters and, when a TextView is given, shows the count as
 * "length/max" in it. Text past the limit is cut on each change, and the caret is kept where it
 * was or moved to the new end.
 */
package com.calsalia.ecloud.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 *
 * @ClassName: TextWatchEdit
 * @Description: 输入监听限制字数
 */
class TextWatchEdit implements TextWatcher {
	private TextView mTextView;
	private final int mMaxLength;
	private final EditText mEditText;

	/**
	 * Private, so mTextView is set only through the three-argument constructor; it may still be
	 * passed as null.
	 */
	private TextWatchEdit(int maxLength, EditText editText) {
		mMaxLength = maxLength;
		mEditText = editText;
	}

	public TextWatchEdit(int maxLength, EditText editText, TextView textView) {
		this(maxLength,editText);
		this.mTextView = textView;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(mTextView != null){
			StringBuffer sb = new StringBuffer();
			// Uses the length before any cut, so pasting 12 characters with a limit of 10 first
			// shows "12/10"; the setText below runs this watcher again and changes it to "10/10".
			sb.append(s.length()).append("/").append(mMaxLength);
			mTextView.setText(sb.toString());
		}
		
		Editable editable = mEditText.getText();
		int len = editable.length();
		if (len > mMaxLength) {
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();
			String newStr = str.substring(0, mMaxLength);
			mEditText.setText(newStr);
			editable = mEditText.getText();
			int newLen = editable.length();
			// The caret is clamped to the new length; with the caret at 12 after a cut to 10, it
			// moves to 10.
			if (selEndIndex > newLen) {
				selEndIndex = editable.length();
			}
			Selection.setSelection(editable, selEndIndex);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

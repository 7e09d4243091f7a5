package com.calsalia.modulebase.widgets.edittext;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Amount input: digits with at most one decimal point and at most `digits` places after it; a
 * leading point becomes "0.".
 */
public class MoneyValueFilter implements InputFilter {

    private int digits = 2;

    public MoneyValueFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        if (!result.matches("\\d*(\\.\\d{0," + digits + "})?") || (digits == 0 && result.contains("."))) {
            return "";
        }
        if (result.startsWith(".") && dstart == 0) {
            return "0" + source.subSequence(start, end);
        }
        return null;
    }
}

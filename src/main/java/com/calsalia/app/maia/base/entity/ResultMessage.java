package com.calsalia.app.maia.base.entity;

import android.content.Intent;

/**
 * The answer of a screen a bridge handler started for a result (request code and returned data),
 * handed from the web page's activity to the handlers that wait for it.
 */
public class ResultMessage {

    private final int requestCode;
    private final Intent data;

    private ResultMessage(int requestCode, Intent data) {
        this.requestCode = requestCode;
        this.data = data;
    }

    public static ResultMessage create(int requestCode, Intent data) {
        return new ResultMessage(requestCode, data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Intent getData() {
        return data;
    }
}

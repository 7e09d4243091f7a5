/*
 * Stores an error code string given to its constructor for use by the package-private handle
 * method.
 */
package com.calsalia.modulebase.data.net.error;

import android.support.annotation.NonNull;

public class HttpErrorHandler {


    private String errorCode;

    public HttpErrorHandler(@NonNull String errorCode) {
        this.errorCode = errorCode;
    }

    void handle() {
    }

}

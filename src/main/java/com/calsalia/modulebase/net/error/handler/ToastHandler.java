/*
 * Shows the server's message as a toast when an error response carries a legal schema that
 * mentions "toast". A null body or any other schema is logged as a warning instead.
 */
package com.calsalia.modulebase.net.error.handler;

import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.schema.SchemaUtils;

public class ToastHandler implements IErrorHandler {

    private final String TAG = "ToastHandler";

    @Override
    public void handle(HttpResponseBody responseBody) {
        if (responseBody == null) {
            LogUtil.w(TAG, "response body is null.");
        } else {
            String schema = responseBody.getSchema();

            if (SchemaUtils.isLegalSchema(schema) && schema.contains("toast")) {
                // The text shown is the response's msg field. The schema only decides whether a
                // toast is wanted.
                ToastUtils.showShort(responseBody.getMsg());
            } else {
                LogUtil.w(TAG, "illegal schema.");
            }
        }
    }
}

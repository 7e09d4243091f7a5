/*
 * Checks that an error response carries a legal schema that mentions "dialog". A null body, or any
 * other schema, is logged as a warning.
 */
package com.calsalia.modulebase.net.error.handler;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.schema.SchemaUtils;

public class DialogHandler implements IErrorHandler {

    private static final String TAG = "DialogHandler";

    @Override
    public void handle(HttpResponseBody responseBody) {
        if (responseBody == null) {
            LogUtil.w(TAG, "response body is null.");
        } else {
            String schema = responseBody.getSchema();

            // The && short-circuits, so contains is reached only after isLegalSchema has accepted
            // the schema.
            if (SchemaUtils.isLegalSchema(schema) && schema.contains("dialog")) {
            } else {
                LogUtil.w(TAG, "illegal schema.");
            }
        }
    }
}

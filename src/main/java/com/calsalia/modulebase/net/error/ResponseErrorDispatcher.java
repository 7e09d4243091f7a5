/*
 * Sends an error HttpResponseBody to one IErrorHandler. Code ES7008 always goes to the
 * token-refresh handler. Otherwise the response's schema picks a toast, dialog or jump handler,
 * and a schema that SchemaUtils rejects is only logged. Each handler is made fresh by its provider
 * and used once.
 */
package com.calsalia.modulebase.net.error;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.net.error.factory.DialogHandlerProvider;
import com.calsalia.modulebase.net.error.factory.JumpToHandlerProvider;
import com.calsalia.modulebase.net.error.factory.RefreshTokenHandlerProvider;
import com.calsalia.modulebase.net.error.factory.ToastHandlerProvider;
import com.calsalia.modulebase.net.error.handler.IErrorHandler;
import com.calsalia.modulebase.schema.SchemaUtils;

class ResponseErrorDispatcher {

    private static final String TAG = "ResponseErrorDispatcher";

    public static void dispatcher(HttpResponseBody responseBody) {
        // The code is compared before anything else, so responseBody and its code must be
        // non-null. An ES7008 response is refreshed whatever its schema holds.
        if (responseBody.getCode().equals("ES7008")) {
            IErrorHandler handler = new RefreshTokenHandlerProvider().create();

            handler.handle(responseBody);
        } else {
            String schema = responseBody.getSchema();

            if (SchemaUtils.isLegalSchema(schema)) {
                IErrorHandler handler;

                // Toast is tested before dialog, so a schema that contains both words goes to the
                // toast handler. Any other legal schema is treated as a route to navigate to.
                if (schema.contains("toast")) {
                    handler = new ToastHandlerProvider().create();
                } else if (schema.contains("dialog")) {
                    handler = new DialogHandlerProvider().create();
                } else {
                    handler = new JumpToHandlerProvider().create();
                }

                handler.handle(responseBody);
            } else {
                LogUtil.e(TAG, "illegal schema.");
            }
        }
    }
}

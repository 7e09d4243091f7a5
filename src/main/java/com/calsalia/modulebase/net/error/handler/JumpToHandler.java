/*
 * Turns the schema of an error response into a Uri and asks ARouter to navigate to it. Null bodies
 * and schemas that SchemaUtils rejects are only logged as warnings.
 */
package com.calsalia.modulebase.net.error.handler;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.schema.SchemaUtils;

public class JumpToHandler implements IErrorHandler {

    private static final String TAG = "JumpToHandler";

    @Override
    public void handle(HttpResponseBody responseBody) {
        if (responseBody == null) {
            LogUtil.w(TAG, "response body is null.");
        } else {
            String schema = responseBody.getSchema();

            if (SchemaUtils.isLegalSchema(schema)) {
                // The whole schema string is parsed, so the route ARouter builds from this Uri is
                // fixed entirely by what the server sent.
                Uri uri = Uri.parse(schema);

                ARouter.getInstance().build(uri).navigation();
            } else {
                LogUtil.w(TAG, "illegal schema.");
            }
        }
    }
}

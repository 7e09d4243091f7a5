/*
 * Turns a raw HTTP response body into an object of the type given at construction by parsing its
 * text with GsonUtils. When parsing fails and the target type is a class that String can be
 * assigned to, it returns the text itself instead.
 */
package com.calsalia.app.maia.network.biz.func;

import android.text.TextUtils;

import com.calsalia.app.maia.network.util.GsonUtils;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class MapNormalFunction<T> implements Function<ResponseBody, T> {

    private Type mType;

    public MapNormalFunction (Type type) {
        this.mType = type;
    }

    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        // string() consumes the body, so the text is read once here and reused for both the parse
        // and the fallback.
        String body = responseBody.string();
        try {
            return GsonUtils.fromJson(body, mType);
        } catch (Exception e) {
            // Not parseable as the target type: hand back the raw text only when the type can hold it
            if (!(mType instanceof Class && ((Class<?>) mType).isAssignableFrom(String.class))) {
                throw e;
            }
            // An empty body falls back to an empty string.
            if (TextUtils.isEmpty(body)) {
                return (T) "";
            } else {
                return (T) body;
            }
        } finally {
            // Closes the body whether parsing succeeded, fell back or rethrew.
            responseBody.close();
        }
    }
}

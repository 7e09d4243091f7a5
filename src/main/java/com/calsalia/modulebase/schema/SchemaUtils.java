package com.calsalia.modulebase.schema;

import android.net.Uri;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks and completes the schemas (URIs) that the server sends for pages and actions.
 */
public final class SchemaUtils {

    private SchemaUtils() {
    }

    /**
     * true for a non-empty schema that parses as a URI with a scheme, e.g. "lflx://toast".
     */
    public static boolean isLegalSchema(String schema) {
        return !TextUtils.isEmpty(schema) && !TextUtils.isEmpty(Uri.parse(schema).getScheme());
    }

    /**
     * The schedule shortcut opens its page on today: the date (yyyy-MM-dd) is appended as the
     * "date" parameter. An empty schema comes back unchanged.
     */
    public static String scheduleUrl(String schema) {
        if (TextUtils.isEmpty(schema)) {
            return schema;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return schema + (schema.contains("?") ? "&" : "?") + "date=" + today;
    }
}

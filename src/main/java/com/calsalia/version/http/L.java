/*
 * Writes error logs under the OkHttp tag only while debug is true; the flag starts out false.
 */
package com.calsalia.version.http;

import android.util.Log;

public class L {

    private static boolean debug;

    public static void e(String error){
        if (debug){
            Log.e("OkHttp", error);
        }
    }
}

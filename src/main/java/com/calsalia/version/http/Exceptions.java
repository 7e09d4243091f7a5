/*
 * Throws an IllegalArgumentException whose message is msg formatted with params by String.format,
 * so it never returns normally.
 */
package com.calsalia.version.http;

public class Exceptions {


    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}

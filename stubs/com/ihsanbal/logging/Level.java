/* Stand-in for ihsanbal LoggingInterceptor (not served by any registry): how much of a call is
 * logged; BASIC is the request line and the response status line. */
package com.ihsanbal.logging;

public enum Level {
    BASIC
}

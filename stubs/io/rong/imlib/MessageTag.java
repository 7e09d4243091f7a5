/* Stand-in for the IM SDK (not served by any registry): the annotation that names a message type on the wire
 * and says whether the device stores it and counts it as unread. */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Stored in the local message database. */
    int ISPERSISTED = 1;
    /** Counted in the conversation's unread count (only when stored as well). */
    int ISCOUNTED = 2;

    /** The object name, e.g. "RC:TxtMsg". */
    String value();

    int flag() default 0;
}

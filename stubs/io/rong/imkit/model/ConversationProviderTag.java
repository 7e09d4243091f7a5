/* Stand-in for the IM SDK's UI kit (not served by any registry): which conversation type a conversation-list
 * provider shows, and where the portrait sits (1 left, 2 right). */
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
    /** The lower-case type name ("private", "group", ...). */
    String conversationType();

    int portraitPosition() default 1;
}

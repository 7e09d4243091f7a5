/*
 * Marks a field with a cache key; runtime retention lets code read it through reflection.
 */
package com.calsalia.basiclib.data.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheJsonString {
    String cacheKey();
}

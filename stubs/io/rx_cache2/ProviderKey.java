/* Stand-in for RxCache 1.8.x for RxJava 2 (not served by any registry): names the cache of a provider
 * method; without it the method name is used. */
package io.rx_cache2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderKey {
    String value();
}

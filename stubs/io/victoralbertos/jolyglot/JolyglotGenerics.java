/* Stand-in for Jolyglot (not served by any registry), the JSON bridge RxCache persists with:
 * object to JSON and back for a generic type. */
package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

public interface JolyglotGenerics {
    String toJson(Object src);

    <T> T fromJson(String json, Type type);
}

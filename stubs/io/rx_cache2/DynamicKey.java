/* Stand-in for RxCache 1.8.x for RxJava 2 (not served by any registry): keeps one cached value per key
 * within a provider. */
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}

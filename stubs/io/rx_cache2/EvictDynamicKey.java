/* Stand-in for RxCache 1.8.x for RxJava 2 (not served by any registry): true drops the cached values of
 * the given DynamicKey only. */
package io.rx_cache2;

public class EvictDynamicKey extends EvictProvider {
    public EvictDynamicKey(boolean evict) {
        super(evict);
    }
}

/* Stand-in for RxCache 1.8.x for RxJava 2 (not served by any registry): true drops every cached value of
 * the provider before the loader is used. */
package io.rx_cache2;

public class EvictProvider {
    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}

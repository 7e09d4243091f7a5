package com.calsalia.basiclib.data.local.cache;

import static org.junit.Assert.assertEquals;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.ProviderKey;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The work bench and circle lists stay readable offline through the cache providers.
 */
public class CacheManagerTest {

    interface Providers {
        @ProviderKey("todo_list")
        Flowable<List<String>> getTodoList(Flowable<List<String>> loader, DynamicKey account, EvictDynamicKey evict);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final Flowable<List<String>> OFFLINE = Flowable.error(new IOException("offline"));

    @Test
    public void storedListIsServedUntilEvictedPerAccount() throws Exception {
        Providers providers = CacheManager.get(folder.getRoot().getAbsolutePath()).create(Providers.class);

        List<String> first = providers.getTodoList(Flowable.just(Arrays.asList("a", "b")),
                new DynamicKey("u1"), new EvictDynamicKey(true)).blockingFirst();
        assertEquals(Arrays.asList("a", "b"), first);
        // Not evicted: the stored list comes back without touching the (failing) loader.
        assertEquals(first, providers.getTodoList(OFFLINE, new DynamicKey("u1"), new EvictDynamicKey(false)).blockingFirst());
        // Another account has its own record.
        assertEquals(Arrays.asList("c"), providers.getTodoList(Flowable.just(Arrays.asList("c")),
                new DynamicKey("u2"), new EvictDynamicKey(false)).blockingFirst());
        // Evicted: the loader's new list replaces the record.
        providers.getTodoList(Flowable.just(Arrays.asList("d")), new DynamicKey("u1"), new EvictDynamicKey(true)).blockingFirst();
        assertEquals(Arrays.asList("d"), providers.getTodoList(OFFLINE, new DynamicKey("u1"), new EvictDynamicKey(false)).blockingFirst());
    }
}

/* Stand-in for RxCache 1.8.x for RxJava 2 (not served by any registry): using(Providers.class)
 * returns a proxy of the provider interface. Each call caches the value emitted by the Flowable
 * passed to it, per provider key + DynamicKey (+ group), in memory and as a JSON file in the
 * persistence directory; while a value is cached the loader is not subscribed. A true
 * EvictProvider drops the provider's values (EvictDynamicKey: only that key's) first. Values do
 * not expire. */
package io.rx_cache2.internal;

import android.util.Log;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.ProviderKey;
import io.victoralbertos.jolyglot.JolyglotGenerics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class RxCache {

    private static final String TAG = "RxCache";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File cacheDirectory;
    private final JolyglotGenerics jolyglot;
    private final Map<String, Object> memory = new ConcurrentHashMap<>();

    private RxCache(File cacheDirectory, JolyglotGenerics jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return call(method, args);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Flowable<Object> call(Method method, Object[] args) {
        ProviderKey providerKey = method.getAnnotation(ProviderKey.class);
        String provider = providerKey != null ? providerKey.value() : method.getName();
        Flowable<Object> loader = null;
        Object dynamicKey = "";
        Object group = "";
        EvictProvider evict = null;
        for (Object arg : args) {
            if (arg instanceof Flowable) {
                loader = (Flowable<Object>) arg;
            } else if (arg instanceof DynamicKey) {
                dynamicKey = ((DynamicKey) arg).getDynamicKey();
            } else if (arg instanceof DynamicKeyGroup) {
                dynamicKey = ((DynamicKeyGroup) arg).getDynamicKey();
                group = ((DynamicKeyGroup) arg).getGroup();
            } else if (arg instanceof EvictProvider) {
                evict = (EvictProvider) arg;
            }
        }
        if (loader == null || method.getReturnType() != Flowable.class) {
            throw new IllegalArgumentException(method.getName() + " must take and return a Flowable");
        }
        final Type valueType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        final String providerPrefix = encode(provider) + "$";
        final String keyPrefix = providerPrefix + encode(dynamicKey) + "$";
        final String key = keyPrefix + encode(group);
        final String evictPrefix = evict == null || !evict.evict() ? null
                : evict instanceof EvictDynamicKey ? keyPrefix : providerPrefix;
        final Flowable<Object> source = loader;
        return Flowable.defer(new Callable<Flowable<Object>>() {
            @Override
            public Flowable<Object> call() {
                if (evictPrefix != null) {
                    evict(evictPrefix);
                }
                Object cached = read(key, valueType);
                if (cached != null) {
                    return Flowable.just(cached);
                }
                return source.doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object value) {
                        write(key, value);
                    }
                });
            }
        });
    }

    private static String encode(Object part) {
        try {
            return URLEncoder.encode(String.valueOf(part), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object read(String key, Type type) {
        Object value = memory.get(key);
        File file = new File(cacheDirectory, key);
        if (value == null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int n = 0;
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                value = jolyglot.fromJson(new String(bytes, 0, n, UTF8), type);
                if (value != null) {
                    memory.put(key, value);
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "unreadable cache file " + file, e);
            }
        }
        return value;
    }

    private void write(String key, Object value) {
        memory.put(key, value);
        File tmp = new File(cacheDirectory, key + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(jolyglot.toJson(value).getBytes(UTF8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write cache file " + tmp, e);
            return;
        }
        if (!tmp.renameTo(new File(cacheDirectory, key))) {
            tmp.delete();
        }
    }

    private void evict(String prefix) {
        for (String key : memory.keySet()) {
            if (key.startsWith(prefix)) {
                memory.remove(key);
            }
        }
        File[] files = cacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    file.delete();
                }
            }
        }
    }

    public static final class Builder {
        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            if (cacheDirectory == null || jolyglot == null) {
                throw new IllegalArgumentException("cache directory and jolyglot are required");
            }
            cacheDirectory.mkdirs();
            return new RxCache(cacheDirectory, jolyglot);
        }
    }
}

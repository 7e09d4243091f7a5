package com.calsalia.basiclib.data.local.cache;

import com.calsalia.basiclib.base.BaseManagers;
import com.calsalia.basiclib.utils.LogUtil;
import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.ProviderKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

/**
 * Disk cache behind the cache provider interfaces (RxCache style). Each provider method takes
 * the loader Flowable first and then optionally a DynamicKey or DynamicKeyGroup and an
 * EvictProvider / EvictDynamicKey; the record is named by @ProviderKey (or the method name) plus
 * the keys. A present record is emitted without subscribing to the loader; a missing or evicted
 * one is loaded and its item written as JSON. Records do not expire.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static CacheManager instance;

    private final File cacheDir;
    private final Gson gson = new Gson();

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The cache kept in the directory; the first one created is also the shared instance.
     */
    public static synchronized CacheManager get(String cacheDirPath) {
        CacheManager manager = new CacheManager(new File(cacheDirPath));
        if (instance == null) {
            instance = manager;
        }
        return manager;
    }

    /**
     * The shared cache, created by BaseManagers in the app's external cache directory.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            BaseManagers.getAppManagers();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return provide(method, args);
                    }
                });
    }

    private Flowable<Object> provide(Method method, Object[] args) {
        Flowable<Object> loader = null;
        String dynamicKey = "";
        String group = "";
        boolean evict = false;
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Flowable) {
                    loader = castLoader(arg);
                } else if (arg instanceof DynamicKeyGroup) {
                    dynamicKey = String.valueOf(((DynamicKeyGroup) arg).getDynamicKey());
                    group = String.valueOf(((DynamicKeyGroup) arg).getGroup());
                } else if (arg instanceof DynamicKey) {
                    dynamicKey = String.valueOf(((DynamicKey) arg).getDynamicKey());
                } else if (arg instanceof EvictDynamicKey) {
                    evict = ((EvictDynamicKey) arg).evict();
                } else if (arg instanceof EvictProvider) {
                    evict = ((EvictProvider) arg).evict();
                }
            }
        }
        if (loader == null) {
            throw new IllegalArgumentException(method.getName() + " has no loader Flowable");
        }
        ProviderKey providerKey = method.getAnnotation(ProviderKey.class);
        String name = providerKey != null ? providerKey.value() : method.getName();
        final File record = new File(cacheDir, fileName(name, dynamicKey, group));
        final Type itemType = itemType(method);
        final Flowable<Object> source = loader;
        final boolean evictRecord = evict;
        return Flowable.defer(new Callable<Flowable<Object>>() {
            @Override
            public Flowable<Object> call() {
                if (evictRecord) {
                    record.delete();
                } else {
                    Object cached = read(record, itemType);
                    if (cached != null) {
                        return Flowable.just(cached);
                    }
                }
                return source.doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object item) {
                        write(record, item);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Flowable<Object> castLoader(Object arg) {
        return (Flowable<Object>) arg;
    }

    /**
     * The item type T of the method's Flowable&lt;T&gt; return type.
     */
    private static Type itemType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType) {
            return ((ParameterizedType) returnType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    private static String fileName(String name, String dynamicKey, String group) {
        try {
            return URLEncoder.encode(name + "$" + dynamicKey + "$" + group, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object read(File record, Type type) {
        if (!record.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(record), UTF_8);
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "unreadable record " + record.getName() + ": " + e);
            record.delete();
            return null;
        } finally {
            close(reader);
        }
    }

    private synchronized void write(File record, Object item) {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + cacheDir);
            return;
        }
        File temp = new File(cacheDir, record.getName() + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(temp), UTF_8);
            gson.toJson(item, writer);
            writer.close();
            writer = null;
            if (!temp.renameTo(record)) {
                temp.delete();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot write " + record.getName() + ": " + e);
            temp.delete();
        } finally {
            close(writer);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

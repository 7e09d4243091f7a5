/*
 * Holds one lazily built Gson with custom adapters for String, every primitive and boxed number
 * type and booleans, plus lenient parsing and a fixed date pattern. The fromJson and toJson
 * shortcuts all go through getGson, so once the first call has built the instance, every
 * conversion shares the same object and settings.
 */
package com.calsalia.app.maia.network.util;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calsalia.app.maia.network.common.gson.BooleanGsonAdapter;
import com.calsalia.app.maia.network.common.gson.DoubleGsonAdapter;
import com.calsalia.app.maia.network.common.gson.FloatGsonAdapter;
import com.calsalia.app.maia.network.common.gson.IntGsonAdapter;
import com.calsalia.app.maia.network.common.gson.LongGsonAdapter;
import com.calsalia.app.maia.network.common.gson.ShortGsonAdapter;
import com.calsalia.app.maia.network.common.gson.StringGsonAdapter;

import java.lang.reflect.Type;

/**
 * @Description 提供json字符串与javabean之间相互转换的方法
 */
public class GsonUtils {

    /**
     * Stays null until the first getGson call builds it; later calls return the same object.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            // Each number and boolean adapter is registered for both the primitive and the boxed
            // class, because Gson picks an adapter by exact type. Without both, an int field and
            // an Integer field would be read differently. Dates are read and written with the
            // pattern set at the end of the chain.
            gson = new GsonBuilder().registerTypeAdapter(String.class, new StringGsonAdapter())//建议使用String的Adapter
                    .registerTypeAdapter(int.class, new IntGsonAdapter())
                    .registerTypeAdapter(Integer.class, new IntGsonAdapter())
                    .registerTypeAdapter(Long.class, new LongGsonAdapter())
                    .registerTypeAdapter(long.class, new LongGsonAdapter())
                    .registerTypeAdapter(Double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(double.class, new DoubleGsonAdapter())
                    .registerTypeAdapter(float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(Float.class, new FloatGsonAdapter())
                    .registerTypeAdapter(short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(Short.class, new ShortGsonAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanGsonAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanGsonAdapter())
                    .setLenient()//支持java带注释的json数据
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
        }
        return gson;
    }

    /**
     * Use this overload when the target is generic, such as a list of beans, because a Type, for
     * example one taken from a Gson TypeToken, keeps the element type that a plain Class cannot
     * carry.
     */
    public static <T> T fromJson(String json, @NonNull Type type) {
        return getGson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, @NonNull Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    /**
     * The type parameter T plays no part in the result, which is the JSON text of obj built with
     * the shared settings.
     */
    public static <T> String toJson(Object obj) {
        return getGson().toJson(obj);
    }
}

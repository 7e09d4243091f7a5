package com.calsalia.app.maia.network.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型工具
 */
public class GenericTypeUtils {

    private GenericTypeUtils() {
    }

    /**
     * The first type argument the object's class gives its generic superclass or interface, e.g.
     * UserInfo for {@code new HttpResponseListener<UserInfo>() {...}}. Object.class when the class
     * gives none.
     */
    public static Type getFirstGenericType(Object object) {
        Class<?> clazz = object.getClass();
        Type superType = clazz.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        for (Type type : clazz.getGenericInterfaces()) {
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }
}

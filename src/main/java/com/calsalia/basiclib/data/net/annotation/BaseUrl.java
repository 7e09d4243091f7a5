/*
 * Tags a String field with the key that requests use to select it and the BuildConfig.Env value it
 * applies to; runtime retention lets reflection read it.
 */
package com.calsalia.basiclib.data.net.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注某个环境下使用的 BaseUrl
 */
@Target(ElementType.FIELD)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
    String urlKey();
    /**
     * BuildConfig.Env 环境变量
     */
    int env();
}

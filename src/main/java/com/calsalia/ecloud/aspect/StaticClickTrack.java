/*
 * Marks methods for static click tracking. It is retained at runtime so it can be read
 * reflectively, and id has no default, so each use must supply one.
 */
package com.calsalia.ecloud.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * sensorsSDK 静态点击统计，注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface StaticClickTrack {
    String id();
}

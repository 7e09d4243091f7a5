/*
 * Marks a method whose execution makes AppAspect send one ZhugeSDK event named by value(). Runtime
 * retention lets the advice read it.
 */
package com.calsalia.ecloud.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Function :点击事件,提交String类型的path地址
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ClickTrackString {

    String value(); // 点击统计的value值

}

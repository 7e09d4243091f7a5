/*
 * Marks a method for AppAspect, which parses json() into a JSONObject and sends it with value() as
 * the event name. Malformed json sends nothing.
 */
package com.calsalia.ecloud.aspect;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Function :点击事件,提交String类型的path地址,以及JSON字符串,用于传递点击细节信息
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ClickTrackStringJson {

    String value(); // 点击进入的地址

    String json(); // 点击事件内的子项
}

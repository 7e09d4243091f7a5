/*
 * Around advice that times each method annotated with DebugLog and logs the elapsed milliseconds
 * through LogUtil.e under the class's simple name.
 */
package com.calsalia.ecloud.aspect;

import com.calsalia.basiclib.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 方法耗时统计数据切片
 */
@Aspect
public class MethodTimeAspect {
    private String TAG = MethodTimeAspect.class.getSimpleName();

    @Pointcut("execution(@com.calsalia.ecloud.aspect.DebugLog * *(..))")
    public void method() {
    }

    @Around("method()")
    public void logAndExecute(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.nanoTime();

        joinPoint.proceed();
        long end = System.nanoTime();

        // The nanosecond difference is truncated to whole milliseconds, so 1,999,999 ns logs as 1.
        // If proceed throws, the exception propagates and nothing is logged.
        long time = TimeUnit.NANOSECONDS.toMillis(end - start);
        LogUtil.e(TAG, "方法耗时" + time);
    }
}

/*
 * Around advice that moves methods marked SchedulerOnMain onto the main thread and methods marked
 * SchedulerOnThread onto ThreadPoolManager. In both cases the advice returns at once and the
 * marked body runs later. Callers therefore get no return value or exception from the body; any
 * throwable is printed inside the task.
 */
package com.calsalia.ecloud.aspect;

import android.os.Handler;

import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.ThreadPoolManager;
import com.calsalia.ecloud.ECloudApp;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Function : 主线程声明切面注解的方法
 */
@Aspect
public class AsyncAspect {

    /**
     * Built from ECloudApp.i() when the aspect is created, so the application instance must exist
     * by then.
     */
    private Handler mHandler = new Handler(ECloudApp.i().getMainLooper());

    public AsyncAspect() {

    }

    /**
     * 声明包含SchedulerOnMain注解的方法
     */
    @Pointcut("execution(@com.calsalia.ecloud.aspect.SchedulerOnMain * *(..))")
    public void schedulerOnMainMethod() {

    }

    /**
     * 在线程池中执行任务的注解
     */
    @Pointcut("execution(@com.calsalia.ecloud.aspect.SchedulerOnThread * *(..))")
    public void schedulerOnThreadMethod() {

    }

    /**
     * 主线程的处理
     *
     * @param joinPoint
     */
    @Around("schedulerOnMainMethod()")
    public void mainThreadMethod(final ProceedingJoinPoint joinPoint) {
        // post queues the body even when the caller is already on the main thread, so it runs
        // after the current message finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.e(AsyncAspect.class.getSimpleName(), "当前执行线程:" + Thread.currentThread().getName());
                    joinPoint.proceed();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * 线程池的处理
     *
     * @param joinPoint
     */
    @Around("schedulerOnThreadMethod()")
    public void asyncMethod(final ProceedingJoinPoint joinPoint) {
        ThreadPoolManager.getInstance().executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.e(AsyncAspect.class.getSimpleName(), "当前执行线程:" + Thread.currentThread().getName());
                    joinPoint.proceed();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

}

/*
 * Times embedded browser apps by the String first argument of methods marked BrowserCreateTrack
 * and BrowserDestroyTrack, using that app id as the key in mActivityCreateTime. Create stores a
 * start time per id, and destroy removes it, giving 0 when none was stored. Methods marked
 * WebPageStartTrack record one page-load start time and log it.
 */
package com.calsalia.ecloud.aspect;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsalia.basiclib.utils.LogUtil;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class BrowserAspect {

    // The weaver gives every @Aspect class this singleton accessor; the woven call sites use it.
    private static final BrowserAspect INSTANCE = new BrowserAspect();

    public static BrowserAspect aspectOf() {
        return INSTANCE;
    }

    private String TAG = BrowserAspect.class.getSimpleName();

    private long mPageStartTime = 0;
    /**
     * Keyed by app id rather than class name, so apps open at the same time each keep their own
     * time. A repeated create for the same id replaces its time.
     */
    private Map<String, Long> mActivityCreateTime = new ArrayMap<>();

    @Before("execution(@com.calsalia.ecloud.aspect.BrowserCreateTrack * *(..))")
    public void onBrowserActivityOnCreateBefore(JoinPoint joinPoint){
        String activityName = joinPoint.getTarget().getClass().getSimpleName();
        // Marked methods must take the app id String as their first parameter. No arguments throws
        // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
        String appId = (String) joinPoint.getArgs()[0]; // 获取第一个参数
        if(TextUtils.isEmpty(appId)){ // 没有获取到应用id,不进行处理
            return;
        }
        mActivityCreateTime.put(appId, System.currentTimeMillis());
        LogUtil.e(TAG,activityName + " OnCreate : " +"app_id = " + appId );
    }

    @Before("execution(@com.calsalia.ecloud.aspect.BrowserDestroyTrack * *(..))")
    public void onBrowserActivityOnDestroyBefore(JoinPoint joinPoint){
        String activityName = joinPoint.getTarget().getClass().getSimpleName();
        String appId = (String) joinPoint.getArgs()[0]; // 获取第一个参数
        if(TextUtils.isEmpty(appId)){ // 没有获取到应用id,不进行处理
            return;
        }
        Long createTime = mActivityCreateTime.remove(appId);
        createTime = createTime == null?0L:createTime;
        // For example, "abc?x=1" splits to "abc", and an id without '?' is kept whole.
        String realAppId = appId.split("\\?")[0]; // 去掉跟在url后面的URI。
    }

    @Before("execution(@com.calsalia.ecloud.aspect.WebPageStartTrack * *(..))")
    public void onPageStartBefore(JoinPoint joinPoint){
        String activityName = joinPoint.getTarget().getClass().getSimpleName();
        String app_id = (String) joinPoint.getArgs()[0]; // 获取第一个参数
        // A single shared field, so a second page start replaces the first start time.
        mPageStartTime = System.currentTimeMillis();
        LogUtil.e(TAG,activityName + " app_id = "+app_id +" 开始加载");
    }

    @Before("execution(@com.calsalia.ecloud.aspect.WebPageFinishTrack * *(..))")
    public void onPageFinishedBefore(JoinPoint joinPoint){
        String activityName = joinPoint.getTarget().getClass().getSimpleName();
        String app_id = (String) joinPoint.getArgs()[0]; // 获取第一个参数
        String realAppId = app_id.split("\\?")[0]; // 去掉跟在url后面的URI。
    }

}

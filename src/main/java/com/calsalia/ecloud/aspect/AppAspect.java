/*
 * Woven into activity, fragment and application lifecycle methods and into annotated methods, it
 * times screens and sends analytics events through ZhugeSDK. For an activity whose simple name has
 * a label in ActivityOrmLogLabel, onCreate records a start time in mActivityCreateTime and starts
 * a track. onResume then logs the time since creation. onDestroy removes the time, logs the
 * lifetime and ends the track with the duration, and it depends on what onCreate stored. Fragments
 * whose onCreate signature names BaseMvpFragment are timed from onCreate to their first onResume.
 * Methods marked ClickTrackString, ClickTrackStringJson or DynamicClickTrack send events before
 * their body runs.
 */
package com.calsalia.ecloud.aspect;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.StringUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.lang.reflect.Method;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.json.JSONException;
import org.json.JSONObject;

@Aspect
public class AppAspect {

    // The weaver gives every @Aspect class this singleton accessor; the woven call sites use it.
    private static final AppAspect INSTANCE = new AppAspect();

    public static AppAspect aspectOf() {
        return INSTANCE;
    }

    private String TAG = AppAspect.class.getSimpleName();

    private Long mAppStartTime;

    /**
     * Start times in milliseconds, keyed by simple class name and shared by activities and
     * fragments. Two live instances of one class share a key, so the second onCreate replaces the
     * first time. ArrayMap is not synchronized; the lifecycle callbacks that write it run on the
     * Android main thread.
     */
    private Map<String, Long> mActivityCreateTime = new ArrayMap<>();

    @Before("execution(* android.support.v4.app.Fragment.onCreate(..))")
    public void onFragmentOnCreateBefore(JoinPoint joinPoint) {
        String target = joinPoint.getSignature().toString();
        // The signature string includes the declaring type, as in "void
        // ...BaseMvpFragment.onCreate(Bundle)". So only onCreate bodies declared in a type whose
        // name contains BaseMvpFragment pass, while the stored name is that of the runtime
        // subclass.
        if (!TextUtils.isEmpty(target) && target.contains("BaseMvpFragment")) {
            String fragmentName = joinPoint.getTarget().getClass().getSimpleName();
            mActivityCreateTime.put(fragmentName, System.currentTimeMillis());
        }
    }

    @After("execution(* android.support.v4.app.Fragment.onResume(..))")
    public void onFragmentOnResumeAfter(JoinPoint joinPoint) {
        String target = joinPoint.getSignature().toString();
        if (!TextUtils.isEmpty(target) && target.contains("BaseMvpFragment")) {
            String fragmentName = joinPoint.getTarget().getClass().getSimpleName();
            String mapLogLabel = ActivityOrmLogLabel.map.get(fragmentName);
            // remove rather than get means only the first onResume after onCreate logs a render
            // time; later resumes find nothing.
            Long createTime = mActivityCreateTime.remove(fragmentName);
            // A missing entry becomes 0 and is skipped, so no duration is logged without a
            // recorded onCreate.
            if(createTime == null) createTime = 0L;
            if (createTime != 0) {
                LogUtil.e(TAG, fragmentName + " 渲染:" + (System.currentTimeMillis() - createTime) + "毫秒");
            }
        }
    }

    /**
     * 页面创建时记录时间并开始埋点
     * @param joinPoint
     */
    @Before("execution(* android.app.Activity.onCreate(..))")
    public void onActivityOnCreateBefore(JoinPoint joinPoint){
        String target = joinPoint.getSignature().toString();
        // This is a substring test on the declaring type in the signature, so any type whose name
        // contains one of these four strings passes, for example a class named MyBaseActivityImpl.
        if (!TextUtils.isEmpty(target) && (target.contains("BaseActivity") || target.contains("BaseEmptyFragmentActivity") || target.contains("BaseMvpActivity") || target.contains( "BaseEmptyAppCompatActivity" ))) {
            String activityName = joinPoint.getTarget().getClass().getSimpleName();
            // BrowserActivity is never timed here, even if it were given a label.
            if (activityName.equals("BrowserActivity")){
                return;
            }
            String mapLogLabel = ActivityOrmLogLabel.map.get(activityName);
            // Unlabelled screens store no start time, so onResume and onDestroy also return early
            // for them.
            if (TextUtils.isEmpty(mapLogLabel)) {
                return;
            }
            mActivityCreateTime.put(activityName, System.currentTimeMillis());
            //页面启动埋点
            ZhugeSDK.getInstance().startTrack(mapLogLabel);

        }
    }

    @After("execution(* android.app.Activity.onResume(..))")
    public void onActivityOnResumeAfter(JoinPoint joinPoint) {
        String target = joinPoint.getSignature().toString();
        if (!TextUtils.isEmpty(target) && (target.contains("BaseActivity") || target.contains("BaseEmptyFragmentActivity") || target.contains("BaseMvpActivity") || target.contains( "BaseEmptyAppCompatActivity" ))) {
            String activityName = joinPoint.getTarget().getClass().getSimpleName();
            if ("BrowserActivity".equals(activityName)) {
                return;
            }
            String mapLogLabel = ActivityOrmLogLabel.map.get(activityName);
            if (TextUtils.isEmpty(mapLogLabel)) {
                return;
            }
            // get keeps the start time, so every resume logs the time since creation. For example,
            // created at 1000 ms and resumed at 1350 ms logs 350, and a later resume at 5000 ms
            // logs 4000.
            Long createTime = mActivityCreateTime.get(activityName);
            if(createTime == null) createTime = 0L;
            if (createTime != 0) {
                LogUtil.e(TAG, activityName + " 渲染:" + (System.currentTimeMillis() - createTime) + "毫秒" + "  日志LogLabel:" + mapLogLabel);
            }
        }
    }

    @Before("execution(* android.app.Activity.onDestroy(..))")
    public void onActivityOnDestroyBefore(JoinPoint joinPoint) {
        String target = joinPoint.getSignature().toString();
        if (!TextUtils.isEmpty(target) && (target.contains("BaseActivity") || target.contains("BaseEmptyFragmentActivity") || target.contains("BaseMvpActivity") || target.contains( "BaseEmptyAppCompatActivity" ))) {
            String activityName = joinPoint.getTarget().getClass().getSimpleName();
            if ("BrowserActivity".equals(activityName)) {
                return;
            }
            String mapLogLabel = ActivityOrmLogLabel.map.get(activityName);
            if (TextUtils.isEmpty(mapLogLabel)) {
                return;
            }
            // remove clears the entry here; this is where the activity's start time is dropped.
            Long createTime = mActivityCreateTime.remove(activityName);
            if(createTime == null) createTime = 0L;
            if (createTime != 0) {
                LogUtil.e(TAG, activityName + " 存活:" + (System.currentTimeMillis() - createTime) + "毫秒" + "  日志LogLabel:" + mapLogLabel);
            }
            if("MainFragmentActivity".equals(activityName)){
            }
            try {
                //页面结束埋点
                JSONObject jsonObject = new JSONObject();
                // The duration is 0 when no start time was recorded; otherwise it is the same
                // lifetime that was just logged, sent under the key 时长.
                long duration = createTime != 0 ? System.currentTimeMillis() - createTime : 0;
                jsonObject.put("时长", duration);
                // Uses the same label as startTrack in onActivityOnCreateBefore, which pairs the
                // two calls for one screen.
                ZhugeSDK.getInstance().endTrack(mapLogLabel, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 静态方式
     * @param joinPoint
     */
    @Before("execution(@com.calsalia.ecloud.aspect.StaticClickTrack * *(..))")
    public void onStaticClick(JoinPoint joinPoint){
        Signature signature = joinPoint.getSignature();
        for (Method method : signature.getDeclaringType().getDeclaredMethods()) {
            if (signature.getName().equals(method.getName()) ) {
                StaticClickTrack annotation = method.getAnnotation(StaticClickTrack.class);
            }
        }
    }
    /**
     * 动态点击click
     * @param joinPoint
     */
    @Before("execution(@com.calsalia.ecloud.aspect.DynamicClickTrack * *(..))")
    public void onDynamicClick(JoinPoint joinPoint){
        // Each argument that is a ClickBean sends one event with its label, so two ClickBean
        // arguments send two events; other arguments are ignored.
        Object[] args = joinPoint.getArgs();
        for (Object object : args) {
            if(object instanceof ClickBean){
                ClickBean clickBean = (ClickBean)object;
                String clickLabel = clickBean.getClickLabel();
                ZhugeSDK.getInstance().track(BaseApplication.getInstance(), clickLabel);
            }
        }
    }

    /**
     * 点击事件path向服务器统计,仅String数据
     * @param joinPoint
     */
    @Before("execution(@com.calsalia.ecloud.aspect.ClickTrackString * *(..))")
    public void onClickTrackWithString(JoinPoint joinPoint){
        if(joinPoint.getSignature() instanceof MethodSignature){
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            // The annotation is read by reflection, which works because ClickTrackString has
            // runtime retention. The pointcut matches only methods carrying it, so it is present.
            Method method = methodSignature.getMethod();
            ClickTrackString clickTrackString = method.getAnnotation(ClickTrackString.class);
            String value = clickTrackString.value();
            ZhugeSDK.getInstance().track(BaseApplication.getInstance(), value);
        }
    }

    /**
     * 点击事件path向服务器统计,仅JsonString数据
     * {"themlabel_bntname":"创建群组按钮","themlabel_value":"true","themlabel_subName":"子标签"}
     * @param joinPoint
     */
    @Before("execution(@com.calsalia.ecloud.aspect.ClickTrackStringJson * *(..))")
    public void onClickTrackWithStringAndJson(JoinPoint joinPoint){
        if(joinPoint.getSignature() instanceof MethodSignature){
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            ClickTrackStringJson clickTrackStringJson = method.getAnnotation(ClickTrackStringJson.class);
            String value = clickTrackStringJson.value();
            String json = clickTrackStringJson.json();
            try {
                // Malformed json throws JSONException, which is printed, and no event is sent for
                // that call.
                JSONObject properties = new JSONObject(json);
                ZhugeSDK.getInstance().track(BaseApplication.getInstance(), value, properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 记录应用启动时间
     * @param joinPoint
     */
    @Before("execution(* com.calsalia.ecloud.ECloudApp.onCreate(..))")
    public void onAppOnCreateBefore(JoinPoint joinPoint){
        // Set on each ECloudApp.onCreate; within this class the value is only logged.
        mAppStartTime = System.currentTimeMillis();
        LogUtil.e(TAG, "App: 开始时间 : " + mAppStartTime);
    }
}

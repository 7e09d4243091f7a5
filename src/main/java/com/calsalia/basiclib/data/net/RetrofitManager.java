/*
 * Builds one shared Retrofit instance and creates API service objects whose calls can be sent to
 * hosts chosen per environment. The first create call builds Retrofit over an OkHttp client. Each
 * create then scans the new service for BaseUrl fields and records their URLs in mBaseUrlMap. The
 * same map object is handed to MoreBaseUrlInterceptor, so entries added by later create calls
 * reach requests without rebuilding the client. A request picks its host by sending a baseUrlKey
 * header that matches a urlKey.
 */
package com.calsalia.basiclib.data.net;

import android.util.Log;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;
import com.calsalia.basic.BuildConfig;
import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.basiclib.data.net.interceptor.MoreBaseUrlInterceptor;
import com.calsalia.basiclib.data.net.interceptor.NetworkInterceptor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 每次定义 baseUrl的时候用 com.calsalia.basiclib.data.net.annotation.BaseUrl注解
 * 本工具类的使用  初始化了 okhttp  添加了日志打印拦截器 动态改变请求地址的拦截器
 */
public class RetrofitManager {
    private static RetrofitManager INSTANCE;
    private Retrofit retrofit;
    private static final String TAG = Retrofit.class.getSimpleName();
    private static final int TIME_OUT = 30 * 1000; // 30s

    private final List<Interceptor> mInterceptors;
    /**
     * Maps urlKey to the URL returned by HostSetting.apply. It is written by
     * getAnnotationFieldValue and read on every request by MoreBaseUrlInterceptor, because both
     * hold this same object.
     */
    private final Map<String, String> mBaseUrlMap = new HashMap<>();

    private RetrofitManager(List<Interceptor> interceptors) {
        mInterceptors = interceptors;
    }

    /**
     * 获取单例
     *
     * @param interceptors 额外添加的拦截器
     * @return 单例
     */
    public static RetrofitManager getInstance(List<Interceptor> interceptors) {
        // Only the first call's interceptors are kept; later calls return the existing instance
        // and ignore their argument.
        if (INSTANCE == null) {  // 如果没有创建则，创建实例
            INSTANCE = new RetrofitManager(interceptors);
        }
        return INSTANCE;
    }

    public <T> T create(Class<T> apiService) {
        // Retrofit and its client are built once, on the first create call, and reused for every
        // later service.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://203.0.113.10:8080") // 默认地址，实际地址由 BaseUrl 注解和拦截器替换
                    .addConverterFactory(GsonConverterFactory.create()) //添加解析器
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //使用RxJava2
                    .client(initClient())//设置使用okhttp请求
                    .build();
        }
        T t = retrofit.create(apiService);//创建接口
        getAnnotationFieldValue(t, mBaseUrlMap);
        return t;
    }


    private OkHttpClient initClient() {
        // Application interceptors run in the order they are added. URL rewriting comes first, so
        // the network check, the logger and the caller's interceptors all see the rewritten URL
        // without the baseUrlKey header. Connect and read each time out after 30000 ms.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new MoreBaseUrlInterceptor(mBaseUrlMap)) // 自定义更换 BaseUrl 的拦截器
                .addInterceptor(new NetworkInterceptor()) // 检查网络连接状态
                .addInterceptor(LoggerInterceptor()) // 打印http日志的拦截器
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        // 添加自定义拦截器
        if (mInterceptors != null && !mInterceptors.isEmpty()) {
            for (Interceptor interceptor : mInterceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    private Interceptor LoggerInterceptor() {
        return new LoggingInterceptor.Builder()
                .loggable(false)
                .setLevel(Level.BASIC)
                .log(Log.INFO)
                .request("Request")
                .response("Response")
                .build();
    }

    private void getAnnotationFieldValue(Object object, Map<String, String> map) {
        Class<?> clazz = object.getClass();
        // getFields returns public fields, including those inherited from interfaces, so constants
        // declared in the service interface are found on the Retrofit proxy. Only fields tagged
        // for the current BuildConfig.Env are kept, and a later field with the same urlKey
        // overwrites an earlier one.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            BaseUrl annoBaseUrl = field.getAnnotation(BaseUrl.class);
            if (annoBaseUrl == null) {
                continue;
            }
            if (annoBaseUrl.env() != BuildConfig.Env) {
                continue;
            }
            String urlKey = annoBaseUrl.urlKey();
            try {
                Object o = field.get(object);
                if (o instanceof String) {
                    String url = String.valueOf(o);
                    map.put(urlKey, HostSetting.apply(url));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

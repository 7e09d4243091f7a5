/*
 * Calls DeviceInfoUtils.isConnected with the application instance before each request, then passes
 * the request on unchanged.
 */
package com.calsalia.basiclib.data.net.interceptor;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.DeviceInfoUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 检查网络连接状态后继续请求
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        DeviceInfoUtils.isConnected(BaseApplication.getInstance());
        return chain.proceed(chain.request());
    }
}

/*
 * Fetches the Android configuration from the server, caches it in preferences and serves it to
 * callers by parsing that cache. loadConfiguration sends the request through HttpClient. On
 * success it re-serializes the response data with Gson and stores it under one fixed key,
 * replacing the previous copy. getConfigurations reads that same key on every call, so it returns
 * whatever the last successful load stored.
 */
package com.calsalia.modulebase.business.apiconfiguration;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;

/**
 * @title 配置应用接口地址
 */

public class ApiConfigurationManager {
    private static final String KEY = "api_configuration";
    private static final String SP_NAME = "sp_name_long_for";
    /**
     * Starts true and is cleared on the first successful response; later loads never set it back
     * to true.
     */
    private boolean isLoading = true;
    private final Gson gson;

    /**
     * The holder class creates the single instance on first access to getInstance, with
     * initialization guarded by JVM class loading.
     */
    private static final class Holder {
        private static final ApiConfigurationManager INSTANCE = new ApiConfigurationManager();
    }

    public static ApiConfigurationManager getInstance() {
        return ApiConfigurationManager.Holder.INSTANCE;
    }

    private ApiConfigurationManager() {
        gson = new Gson();
    }

    /**
     * 刷新配置
     */
    @SuppressLint("CheckResult")
    public void loadConfiguration() {
        //noinspection unchecked
        HttpClient.instance().request(
                HttpService.service(
                        ApiConfigurationNetService.class
                ).apiConfiguration("android"),
                new DefaultSubscriber<HttpResponseBody<ApiConfigurationBean>>(true) {

                    // Only a successful response with non-null data replaces the cache; nothing in
                    // this subscriber touches the stored JSON on any other outcome, so the earlier
                    // configuration stays in place.
                    @Override
                    public void onSuccess(HttpResponseBody<ApiConfigurationBean> body) {
                        isLoading = false;
                        if (body.getData() != null) {
                            String toJson = gson.toJson(body.getData());
                            SPUtil.getInstance(SP_NAME).put(KEY, toJson);
                        }
                    }
                }
        );
    }

    /**
     * 获取配置数据
     *
     * @return 配置数据
     */
    public ApiConfigurationBean getConfigurations() {
        // Parses the stored JSON anew on every call and returns a new bean each time; the methods
        // in ApiGetUtil check the result for null before using it.
        String jsonResult = SPUtil.getInstance(SP_NAME).getString(KEY);
        return gson.fromJson(jsonResult, ApiConfigurationBean.class);
    }

}

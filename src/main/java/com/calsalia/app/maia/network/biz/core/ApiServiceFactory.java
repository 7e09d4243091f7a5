/*
 * Builds the app's ApiService. getDefaultApiService assembles an OkHttp client from the
 * HttpConfig, an RxJava2 call adapter and a Gson converter, and createApiService ties them to a
 * base URL in a Retrofit instance. Each call builds a new Client, OkHttp client and Retrofit
 * rather than reusing earlier ones.
 */
package com.calsalia.app.maia.network.biz.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calsalia.app.maia.base.common.http.HttpConfig;
import com.calsalia.app.maia.network.util.GsonUtils;
import com.calsalia.basiclib.data.net.HostSetting;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceFactory {

    public static ApiService getDefaultApiService(@NonNull Context context, @NonNull HttpConfig config) {
        Client client = new Client(context);
        OkHttpClient okHttpClient = client.createDefaultOkHttpClient(config);
        CallAdapter.Factory rxJavaCallAdapterFactory = RxJava2CallAdapterFactory.create();
        Converter.Factory jsonConverterFactory = GsonConverterFactory.create(GsonUtils.getGson());
        return createApiService(context, config.baseUrl, okHttpClient, rxJavaCallAdapterFactory, jsonConverterFactory);
    }

    public static ApiService createApiService(Context context, String endPoint,
                                              OkHttpClient okHttpClient,
                                              CallAdapter.Factory rxJavaCallAdapterFactory,
                                              Converter.Factory jsonConverterFactory) {
        // The endpoint passes through HostSetting.apply first. Retrofit rejects a base URL whose
        // path does not end in '/', and relative @Url values in ApiService resolve against this
        // base.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HostSetting.apply(endPoint))
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(jsonConverterFactory)
                .client(okHttpClient)
                .build();
        // Retrofit creates the implementation from ApiService's annotations.
        return retrofit.create(ApiService.class);
    }

}

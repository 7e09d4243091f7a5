package com.calsalia.app.maia.base.biz.service;

import android.arch.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponseListener;

import java.io.File;
import java.util.Map;

public interface HttpService extends IProvider {

    /**
     * 通过GET请求异步取得响应，RESPONSE泛型需指定取得的数据类型，返回时，需要对响应数据做错误处理
     *
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数，HashMap形式
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void get(String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    <RESPONSE> void get(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback);

    /**
     * 通过GET请求异步取得响应，RESPONSE泛型需指定取得的数据类型，返回时，需要对响应数据做错误处理
     *
     * @param owner    生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数，HashMap形式
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void get(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    <RESPONSE> void get(String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback);

    /**
     * 通过POST请求异步取得响应，RESPONSE泛型需指定取得的数据类型，返回时，需要对响应数据做错误处理
     *
     * @param owner    生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数，HashMap形式
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void post(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    <RESPONSE> void post(LifecycleOwner owner, String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback);

    /**
     * 通过POST请求异步取得响应，RESPONSE泛型需指定取得的数据类型，返回时，需要对响应数据做错误处理
     *
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数，HashMap形式
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void post(String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    <RESPONSE> void post(String url, Map<String, Object> params, HttpResponseListener<RESPONSE> callback);

    /**
     * 适用于多个文件上传，文件参数以key-value形式上传，file-需要上传的文件对象grouped in the "fileKey".返回时，需要对响应数据做错误处理
     *
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param files    请求参数
     * @param callback 请求回调，返回数据停留在主线程
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(String url, Map<String, File> files, HttpResponseListener<RESPONSE> callback);

    /**
     * 适用于多个文件上传，文件参数以key-value形式上传，file-需要上传的文件对象grouped in the "fileKey".返回时，需要对响应数据做错误处理
     *
     * @param owner    生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param files    请求参数
     * @param callback 请求回调，返回数据停留在主线程
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(LifecycleOwner owner, String url, Map<String, File> files, HttpResponseListener<RESPONSE> callback);

    /**
     * 适用于多个文件上传，文件参数以key-value形式上传，file-需要上传的文件对象grouped in the "fileKey".返回时，需要对响应数据做错误处理
     *
     * @param owner    生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数
     * @param files    请求参数
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(LifecycleOwner owner, String url, Map<String, Object> params, Map<String, File> files, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    /**
     * 适用于多个文件上传，文件参数以key-value形式上传，file-需要上传的文件对象grouped in the "fileKey".返回时，需要对响应数据做错误处理
     *
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param params   请求参数
     * @param files    请求参数
     * @param callback 请求回调，返回数据停留在主线程
     * @param option   请求配置，可动态调整请求配置
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(String url, Map<String, Object> params, Map<String, File> files, HttpResponseListener<RESPONSE> callback, HttpOpt option);

    /**
     * 适用于单个文件上传，文件参数上传，返回时，需要对响应数据做错误处理
     *
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param fileKey  文件参数key-value形式的key
     * @param file     文件参数key-value形式的value
     * @param callback 请求回调，返回数据停留在主线程
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(String url, String fileKey, File file, HttpResponseListener<RESPONSE> callback);

    /**
     * 适用于单个文件上传，文件参数上传，返回时，需要对响应数据做错误处理
     *
     * @param owner    生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url      请求地址，若配置了BaseUrl，可传入Endpoint
     * @param fileKey  文件参数key-value形式的key
     * @param file     文件参数key-value形式的value
     * @param callback 请求回调，返回数据停留在主线程
     * @param <RESPONSE>
     */
    <RESPONSE> void upload(LifecycleOwner owner, String url, String fileKey, File file, HttpResponseListener<RESPONSE> callback);

    /**
     * 适用于文件下载，返回时，需要对响应数据做错误处理
     *
     * @param url       请求地址，若配置了BaseUrl，可传入Endpoint
     * @param dirPath   下载文件保存路径所指定的目录文件夹
     * @param callback  请求回调，返回数据停留在主线程
     * @param option    请求配置，可动态调整请求配置
     */
    void download(String url, File dirPath, HttpResponseListener<File> callback, HttpOpt option);

    /**
     * 适用于文件下载，返回时，需要对响应数据做错误处理
     *
     * @param url       请求地址，若配置了BaseUrl，可传入Endpoint
     * @param dirPath   下载文件保存路径所指定的目录文件夹
     * @param callback  请求回调，返回数据停留在主线程
     */
    void download(String url, File dirPath, HttpResponseListener<File> callback);

    /**
     * 适用于文件下载，返回时，需要对响应数据做错误处理
     *
     * @param owner     生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url       请求地址，若配置了BaseUrl，可传入Endpoint
     * @param dirPath   下载文件保存路径所指定的目录文件夹
     * @param callback  请求回调，返回数据停留在主线程
     * @param option    请求配置，可动态调整请求配置
     */
    void download(LifecycleOwner owner, String url, File dirPath, HttpResponseListener<File> callback, HttpOpt option);

    /**
     * 适用于文件下载，返回时，需要对响应数据做错误处理
     *
     * @param owner     生命周期观察者，跟随生命周期，主要是避免内存泄露
     * @param url       请求地址，若配置了BaseUrl，可传入Endpoint
     * @param dirPath   下载文件保存路径所指定的目录文件夹
     * @param callback  请求回调，返回数据停留在主线程
     */
    void download(LifecycleOwner owner, String url, File dirPath, HttpResponseListener<File> callback);
}

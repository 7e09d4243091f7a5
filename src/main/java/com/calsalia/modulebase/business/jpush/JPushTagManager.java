/*
 * Fetches the push tag list from the server, caches it as JSON in shared preferences, and turns a
 * list into a tag set. loadJpushTag sends the request through HttpClient and, when the data is
 * non-null, stores its Gson JSON under jpush_tag. getJpushTagList reads that JSON back, so it
 * returns null until a non-empty list has been stored. getJpushTagSet iterates the list it is
 * given without a null check, so a null result from getJpushTagList must not be passed to it.
 */
package com.calsalia.modulebase.business.jpush;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.jpush.ExampleUtil;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushTagManager {

    /**
     * Shared by the writer and the reader, both in the sp_name_long_for store.
     */
    private static final String KEY = "jpush_tag";
    private final Gson gson = new Gson();

    private JPushTagManager() {

    }


    /**
     * INSTANCE is built on the first getInstance call, under the JVM's class-initialisation lock.
     */
    private static class Holder {
        private static final JPushTagManager INSTANCE = new JPushTagManager();
    }

    public static JPushTagManager getInstance() {
        return Holder.INSTANCE;
    }


    @SuppressLint("CheckResult")
    public void loadJpushTag() {
        HttpClient.instance().request(HttpService.service(JPushTagNetService.class).jpushTag(), new DefaultSubscriber<HttpResponseBody<List<JPushTagBean>>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<List<JPushTagBean>> response) {
                if (response.getData() != null) {
                    String value = gson.toJson(response.getData());
                    // An empty list serialises to "[]"; storing "" instead makes getJpushTagList
                    // return null for it.
                    if("[]".equals(value)){
                        SPUtil.getInstance("sp_name_long_for").put(KEY, "");
                    }else{
                        SPUtil.getInstance("sp_name_long_for").put(KEY, value);
                    }
                }
            }
        });
    }

    public List<JPushTagBean> getJpushTagList() {
        String value = SPUtil.getInstance("sp_name_long_for").getString(KEY);
        if(!TextUtils.isEmpty(value)){
            return gson.fromJson(value, new TypeToken<List<JPushTagBean>>() {}.getType());
        }
        return null;
    }

    public Set<String> getJpushTagSet(List<JPushTagBean> jpushTagBeanList) {
        Set<String> jpushTagSet = new LinkedHashSet<>();
        for (JPushTagBean jpushTagBean : jpushTagBeanList) {
            if (!ExampleUtil.isValidTagAndAlias(jpushTagBean.getJgTag())) {
                // One invalid tag rejects the whole list, giving null rather than a partial set.
                return null;
            }
            jpushTagSet.add(jpushTagBean.getJgTag());
        }
        if(jpushTagSet.isEmpty()){
            return null;
        }else {
            return jpushTagSet;
        }
    }
}

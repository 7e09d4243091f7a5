/*
 * Implements the app's statistics service routed at the given path by forwarding each call to the
 * analytics SDK singleton, turning every property map into a JSONObject. init must run first,
 * because identify and both track methods pass the stored context, which is null until init sets
 * it.
 */
package com.calsalia.app.maia.stats.biz.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.app.maia.base.biz.service.StatisticsService;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：天诘SDK Service
 */
@Route(path = "/maia_statistics/service/statistics")
public class StatisticsServiceImpl implements StatisticsService {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void identify(String accountId, Map<String, Object> properties) {
        ZhugeSDK.getInstance().identify(mContext, accountId, new JSONObject(properties));
    }

    @Override
    public void track(String eventName) {
        ZhugeSDK.getInstance().track(mContext, eventName);
    }

    @Override
    public void track(String eventName, Map<String, Object> properties) {
        ZhugeSDK.getInstance().track(mContext, eventName, new JSONObject(properties));
    }

    @Override
    public void startTrack(String eventName) {
        // Unlike track, the timed-event pair startTrack and endTrack takes no context. Both are
        // keyed only by the event name.
        ZhugeSDK.getInstance().startTrack(eventName);
    }

    @Override
    public void endTrack(String eventName, Map<String, Object> properties) {
        ZhugeSDK.getInstance().endTrack(eventName, new JSONObject(properties));
    }

    @Override
    public void setSuperProperty(Map<String, Object> properties) {
        ZhugeSDK.getInstance().setSuperProperty(new JSONObject(properties));
    }


}

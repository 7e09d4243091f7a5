/*
 * Handles the "/refreshScheduleList" path by reading "startTime" from the query and posting an
 * EventRefreshSchedule that carries it through EventBusUtils for subscribers elsewhere. No reply
 * goes back to the page.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.text.TextUtils;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.event.EventRefreshSchedule;
import com.calsalia.modulebase.utils.EventBusUtils;

import java.util.Map;

public class ScheduleHandler extends AbsBridgeHandler {
    private static final String PATH_REFRESHSCHEDULELIST = "/refreshScheduleList";
    private static final String PARAM_STARTTIME = "startTime";

    public ScheduleHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_REFRESHSCHEDULELIST.equals(message.getPath())) {
            Map<String, String> queryMap = message.getQueryMap();
            // A null or empty map is logged, but a map that lacks startTime or holds an empty
            // value is dropped without a log; startTime is passed on as a raw string with no
            // format check.
            if (queryMap == null || queryMap.size() == 0) {
                LogUtil.e("Browser", "queryMap is null.");
                return;
            }
            String startTime = queryMap.get(PARAM_STARTTIME);
            if (!TextUtils.isEmpty(startTime)) {
                EventBusUtils.post(new EventRefreshSchedule(startTime));
            }
        }
    }
}

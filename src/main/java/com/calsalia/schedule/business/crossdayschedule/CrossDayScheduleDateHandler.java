/*
 * Splits a schedule that spans several days into one start time per day. handleDate pushes the end
 * to the last second of its day. It then adds the start and the same clock time on each later day
 * while TimeUtils.befor holds against that end. Results go into a list field that is never
 * cleared, so repeated calls on one object append.
 */
package com.calsalia.schedule.business.crossdayschedule;

import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CrossDayScheduleDateHandler {
    private static CrossDayScheduleDateHandler INSTANCES;
    private final String replaceStr = "23:59:59";
    private final List<String> splitDateList = new ArrayList<>();
    private String nextStartTime;

    private CrossDayScheduleDateHandler() {

    }

    public static CrossDayScheduleDateHandler getInstance() {
        return INSTANCES == null ? new CrossDayScheduleDateHandler() : INSTANCES;
    }

    public List<String> handleDate(String scheduleStartTime, String scheduleEndTime) {
        //如果日程时间 有一个为空，则返回null
        if (StringUtils.isEmpty(scheduleStartTime) || StringUtils.isEmpty(scheduleEndTime)) {
            // Empty input gives null, not an empty list, so callers must check for it.
            return null;
        }
        //结束时间为"日期 时间"格式时，把时间部分替换为当天的23:59:59
        if (scheduleEndTime.contains(" ") && scheduleEndTime.length() == 19) {
            StringBuilder scheduleEndTimeSb = new StringBuilder(scheduleEndTime);
            scheduleEndTimeSb.replace(11, scheduleEndTime.length(), replaceStr);
            scheduleEndTime = scheduleEndTimeSb.toString();
        }
        splitDateList.add(scheduleStartTime);

        nextStartTime = TimeUtils.addDay(scheduleStartTime, 1);
        while (TimeUtils.befor(nextStartTime, scheduleEndTime)) {
            splitDateList.add(nextStartTime);
            nextStartTime = TimeUtils.addDay(nextStartTime, 1);
        }

        return splitDateList;
    }
}

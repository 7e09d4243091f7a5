/*
 * Keeps two bounded in-memory caches, one of schedule events and one of widget Calendar objects,
 * each nesting a map from string to sets under an outer string key. loadOtherScheduleData builds
 * year-month keys for a month and its neighbours with TimeUtils.joinYearMonth and looks them up in
 * the event cache.
 */
package com.calsalia.schedule.future;

import android.annotation.SuppressLint;

import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.widgets.calendar.Calendar;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class PresenterTest {
    private static final String TAG = "PresenterTest";
    private static final int MAX_CACHE_SIZE = 5;
    private static final int MAX_CALENDAR_CACHE_SIZE = 3;
    /**
     * Default LinkedHashMap ordering is insertion order, so eviction drops the key put first and
     * re-putting an existing key does not move it. With a limit of 5, the sixth distinct key
     * pushes out the first.
     */
    private final Map<String, Map<String, Set<ScheduleEventEntity>>> mScheduleEventEntityList = new LinkedHashMap<String, Map<String, Set<ScheduleEventEntity>>>() {
        // 重写removeEldestEntry来实现自定义缓存移除策略
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, Set<ScheduleEventEntity>>> eldest) {
            return size() > MAX_CACHE_SIZE; // 当缓存的大小超过MAX_CACHE_SIZE时，移除最旧的条目
        }
    };
    private Map<String, Map<String, Set<Calendar>>> mCalendarList = new LinkedHashMap<String, Map<String, Set<Calendar>>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, Set<Calendar>>> eldest) {
            // Same rule with a limit of 3: adding a fourth distinct key evicts the oldest.
            return size() > MAX_CALENDAR_CACHE_SIZE;
        }
    };
    private java.util.Calendar calendar;

    /** 第一次加载数据 */
    private void firstLoad(String username, String dk) {
    }

    @SuppressLint("CheckResult")
    public void loadScheduleData(final String username, final String dk) {
    }

    private void loadOtherScheduleData(int year, int month, int day, String dk){
        String yearMonth = TimeUtils.joinYearMonth(year, month);
        // month + 1 and month - 1 are passed unadjusted, so for month 12 or 1 the key depends on
        // how joinYearMonth handles 13 or 0.
        String nextYearMonth = TimeUtils.joinYearMonth(year, month + 1);
        String lastYearMonth = TimeUtils.joinYearMonth(year, month - 1);

        // 判断本月及前后月份是否已缓存
        if (mScheduleEventEntityList.containsKey(yearMonth) && mScheduleEventEntityList.containsKey(nextYearMonth)) {
            mScheduleEventEntityList.containsKey(lastYearMonth);
        }
    }
}

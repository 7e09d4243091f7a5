/*
 * Loads schedule events for a date range and turns them into per-day calendar markers and per-day
 * event lists for the view. loadScheduleData zips three model streams: the user's events, system
 * events and repeat events. It adds fixed rest dates, splits cross-day events into one copy per
 * day and expands repeat events into dated occurrences. It then caches everything in maps keyed
 * first by mCurrentMemoryKey and then by day, and returns one merged marker per day in the three
 * months around currentYear/currentMonth. loadScheduleDataOnMonthSwitch reads the cached
 * year-month set to fetch only missing months or to answer from memory, and getDayScheduleEvent
 * reads the day cache. The setters for user name, login user name, token, user code, team data key
 * and current month feed the next load, so they are set before it starts.
 */
package com.calsalia.schedule.mvp.presenter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.business.crossdayschedule.CrossDayScheduleDateHandler;
import com.calsalia.schedule.business.repeatschedule.RepeatScheduleDateHandler;
import com.calsalia.schedule.business.repeatschedule.ScheduleRepeatType;
import com.calsalia.schedule.business.restschedule.RestScheduleDateConstants;
import com.calsalia.schedule.entity.AuthorizeEntity;
import com.calsalia.schedule.entity.MultipleItemType;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamCalendarParticipantEntity;
import com.calsalia.schedule.mvp.contract.ScheduleContract;
import com.calsalia.schedule.util.StringUtils;
import com.calsalia.schedule.widgets.calendar.Calendar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Presenter for the schedule screen; mModel, mView and mCompositeDisposable come from
 * BasePresenter, and every Rx chain here is added to that composite.
 */
public class SchedulePresenter extends BasePresenter<ScheduleContract.Model, ScheduleContract.View> {

    private final String TAG = getClass().getSimpleName();
    /**
     * Memory key, then day key from joinYearMonthDay, then a TreeSet of that day's events; QJ, CC
     * and rest events are never put here, so the day list never shows them.
     */
    private Map<String, Map<String, Set<ScheduleEventEntity>>> mAllScheduleDataDayBigMap = new HashMap<>();
    /**
     * Memory key to the year-month keys that hold at least one event other than system or rest; a
     * month holding only those types is never recorded, so switching to it fetches again.
     */
    private Map<String, Set<String>> mHasScheduleYearMonthMap = new HashMap<>();
    /**
     * Memory key, then day key, then the set of markers built from that day's events, one per
     * event; each load rewrites them all with the day's merged type and text.
     */
    private Map<String, Map<String, Set<Calendar>>> mAllCalendarMap = new HashMap<>();
    /**
     * currentYear and currentMonth come only from setCurMonthYear and are read when a load's
     * result arrives, to choose which three months are returned.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * Selects which cache in the three maps is active; "SELF" until setCurrentMemoryKey changes
     * it, and load results started under another key are dropped.
     */
    private String mCurrentMemoryKey = "SELF";
    /**
     * Owner of the events requested; when it differs from loginUserName, system events and hidden
     * events are left out.
     */
    private String mUserName;
    /**
     * 当前团队日历的 dataKey
     */
    private String mCurrentTeamCalendarDataKey = "";

    /**
     * Rebuilt on each successful loadOtherScheduleData from the authorize and team lists, then
     * handed to the view.
     */
    private List<OtherTypeScheduleEntity> mOtherTypeScheduleEntities;
    private String token;
    private String userCode;
    private String loginUserName;

    public SchedulePresenter(ScheduleContract.Model model, ScheduleContract.View rootView) {
        super(model, rootView);
    }

    /**
     * Maps a memory key joined with a day key to 假, 差 or 休. There is one map for all memory
     * keys, emptied only by clearMemory with a refresh.
     */
    private Map<String, String> specialList;

    /**
     * 月份的切换操作
     *
     * @param year        年
     * @param month       月
     * @param showLoading 是否刷新缓存
     */
    public void loadScheduleDataOnMonthSwitch(int year, int month, boolean showLoading) {
        // Months here run 1 to 12, so month + 1 and month - 1 can give 13 or 0; the overrides
        // below replace those two edge keys with the neighbouring year's 1 and 12.
        String nextMonthKey = TimeUtils.joinYearMonth(year, month + 1);
        String currentMonthKey = TimeUtils.joinYearMonth(year, month);
        String previousMonthKey = TimeUtils.joinYearMonth(year, month - 1);
        boolean isYearFirstMonth = TimeUtils.isYearFirstMonth(month);
        boolean isYearLastMonth = TimeUtils.isYearLastMonth(month);
        // A month cannot be both first and last of the year, so at most one override applies; for
        // month 12 the next key becomes year + 1 and month 1.
        if (isYearFirstMonth) { // 当前月是一年第一个月,则上一个月为上一年的12月
            previousMonthKey = TimeUtils.joinYearMonth(year - 1, 12);
        } else if (isYearLastMonth) { // 当前月是一年最后一个月,则下一个月为下一年的一月
            nextMonthKey = TimeUtils.joinYearMonth(year + 1, 1);
        }
        Set<String> set = mHasScheduleYearMonthMap.get(mCurrentMemoryKey);
        if (set == null) {
            set = new HashSet<>();
            mHasScheduleYearMonthMap.put(mCurrentMemoryKey, set);
        }
        // Order of checks: if the current month is missing, fetch from the first day of the
        // previous month to the last day of the next one; otherwise fetch only the missing next
        // month, or else only the missing previous one, so when both are missing the previous
        // waits for a later switch; when all three are cached, answer from memory.
        if (!set.contains(currentMonthKey)) {
            Log.e(TAG, " load 当前月,上一个月,下一个月 data");
            loadScheduleData(TimeUtils.getFirstDayOfMonth(year, month - 1),
                    TimeUtils.getLastDayOfMonth(year, month + 1), showLoading);
        } else if (!set.contains(nextMonthKey)) {
            Log.e(TAG, "load 下一个月 data");
            loadScheduleData(TimeUtils.getFirstDayOfMonth(year, month + 1),
                    TimeUtils.getLastDayOfMonth(year, month + 1), showLoading);
        } else if (!set.contains(previousMonthKey)) {
            Log.e(TAG, "load 前一个月 data");
            Log.e(TAG, "loadScheduleDataOnMonthSwitch---month : " + (month - 1));
            loadScheduleData(TimeUtils.getFirstDayOfMonth(year, month - 1),
                    TimeUtils.getLastDayOfMonth(year, month - 1), showLoading);
        } else {
            Log.e(TAG, "from memory");
            // This map exists whenever the year-month set has entries for the key, because both
            // are filled in the same load step and cleared together.
            Map<String, Set<Calendar>> stringSetMap = mAllCalendarMap.get(mCurrentMemoryKey);
            Map<String, Calendar> tempCalendarList = new HashMap<>();
            for (Map.Entry<String, Set<Calendar>> dayEntry : stringSetMap.entrySet()) {
                String key = dayEntry.getKey();
                if (key == null) {
                    continue;
                }
                // Drops the part after the last hyphen, turning a day key into its year-month key
                // so it can be compared with the three month keys.
                if (key.contains("-")) {
                    key = key.substring(0, key.lastIndexOf("-"));
                }
                if (key.equals(currentMonthKey) || key.equals(previousMonthKey) || key.equals(nextMonthKey)) {
                    // All markers of a day go under the same day key, so only the last one
                    // iterated survives; each was already rewritten with the day's merged type and
                    // text during its load, so any of them carries the same values.
                    for (Calendar calendar : dayEntry.getValue()) {
                        tempCalendarList.put(dayEntry.getKey(), calendar);
                    }
                }
            }
            // This branch neither shows nor hides the loading indicator.
            mView.onServerScheduleSuccess(new ArrayList<>(tempCalendarList.values()));
        }
    }

    /**
     * 从服务器加载数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param isCacher  是否刷新缓存
     */
    @SuppressLint("CheckResult")
    public void loadScheduleData(final String startTime, final String endTime, final boolean isCacher) {
        // Captured at call time so results are cached under the key that was active when the
        // request began, and the consumer can tell if the key has changed since.
        final String memoryKey = mCurrentMemoryKey;
        final String userName = mUserName;
        // Balanced by hideLoading in the completion action or the error consumer.
        mView.showLoading();
        try {
            // The repeat stream takes no date range, so every repeat event is fetched and expanded
            // on each load; isCacher is passed to the user and repeat requests only.
            Flowable<List<ScheduleEventEntity>> eventEntityFlowable = mModel.getScheduleEvent(mUserName, token, userCode, startTime, endTime, mCurrentTeamCalendarDataKey, isCacher);//第1个事件
            Flowable<List<ScheduleEventEntity>> systemScheduleEventList = mModel.getSystemScheduleEvent(startTime, endTime);//第2个事件
            Flowable<List<ScheduleEventEntity>> repeatScheduleEventList = mModel.getRepeatScheduleEvent(mUserName, token, userCode, mCurrentTeamCalendarDataKey, isCacher);//第3个事件
            // zip combines the first emission of each of the three streams; if any stream fails,
            // the whole chain goes to the error consumer.
            mCompositeDisposable.add(
                    Flowable
                    .zip(
                            eventEntityFlowable,
                            systemScheduleEventList,
                            repeatScheduleEventList,
                            new Function3<List<ScheduleEventEntity>, List<ScheduleEventEntity>, List<ScheduleEventEntity>, List<ScheduleEventEntity>>() {
                                @Override
                                public List<ScheduleEventEntity> apply(List<ScheduleEventEntity> scheduleEvents,
                                                                       List<ScheduleEventEntity> systemEvents,
                                                                       List<ScheduleEventEntity> repeatEvents) {
                                    List<ScheduleEventEntity> result = new ArrayList<>();
                                    if (scheduleEvents == null) {
                                        scheduleEvents = new ArrayList<>();
                                    }
                                    // Cross-day user events are split into one copy per day before
                                    // merging, so each copy lands on its own day key later.
                                    List<ScheduleEventEntity> scheduleEventEntities = handleCrossDay(scheduleEvents);
                                    result.addAll(scheduleEventEntities);
                                    // System events are included only when the viewed user is the
                                    // logged-in user.
                                    if (userName.equals(loginUserName)) {
                                        result.addAll(systemEvents);    //加入系统日程
                                    }
                                    // Repeat events are split by day first and then each piece is
                                    // expanded into its occurrences; splitRepeatSchedule returns
                                    // null when nothing is produced.
                                    List<ScheduleEventEntity> repeatEventsByDay = handleCrossDay(repeatEvents);     //对重复事件中一天跨多天的处理
                                    List<ScheduleEventEntity> expandedRepeatEvents = splitRepeatSchedule(repeatEventsByDay);     //结合界面对重复事件的处理，分割处理后生成多个事件
                                    if (expandedRepeatEvents != null) {
                                        result.addAll(expandedRepeatEvents);
                                    }
                                    // Rest dates are appended on every load, whatever the
                                    // requested range.
                                    result.addAll(restScheduleList());
                                    return result;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .map(new Function<List<ScheduleEventEntity>, Map<String, Set<Calendar>>>() {
                                @Override
                                public Map<String, Set<Calendar>> apply(List<ScheduleEventEntity> listEntity) throws Exception {
                                    // With isCacher true, this wipes the caches of every memory
                                    // key, not only this one, before the new events are added.
                                    clearMemory(isCacher);//是否清除本地缓存
                                    Set<String> hasDateList = mHasScheduleYearMonthMap.get(memoryKey);
                                    if (hasDateList == null) {
                                        hasDateList = new HashSet<>();
                                        mHasScheduleYearMonthMap.put(memoryKey, hasDateList);
                                    }
                                    Map<String, Set<Calendar>> calendarList = mAllCalendarMap.get(memoryKey);
                                    if (calendarList == null) {
                                        calendarList = new HashMap<>();
                                        mAllCalendarMap.put(memoryKey, calendarList);
                                    }
                                    Map<String, Set<ScheduleEventEntity>> eventEntitySet = mAllScheduleDataDayBigMap.get(memoryKey);
                                    if (eventEntitySet == null) {
                                        eventEntitySet = new HashMap<>();
                                        mAllScheduleDataDayBigMap.put(memoryKey, eventEntitySet);
                                    }
                                    for (int i = 0; i < listEntity.size(); i++) {//对所有的日程按日处理
                                        ScheduleEventEntity currentEvent = listEntity.get(i);
                                        // Visible when viewing one's own calendar, or when isHide
                                        // is null or "0"; rest entities have no isHide, so they
                                        // always pass.
                                        if (userName.equals(loginUserName) || currentEvent.getIsHide() == null || currentEvent.getIsHide().equals("0")) {
                                            String type = currentEvent.getType();
                                            // The item type picks the row layout in the day list;
                                            // a schedule event with a calendar data key becomes a
                                            // team row.
                                            currentEvent.setItemType(getItemViewType(type, currentEvent.getCalendarDataKey()));//设置类型
                                            String datetime = currentEvent.getDatetime();//时间
                                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINA);
                                            // A datetime that does not match the pattern makes
                                            // parse throw, which the map turns into a stream error
                                            // and the error consumer shows showError.
                                            Date date = dateFormat.parse(datetime);
                                            java.util.Calendar calendar = java.util.Calendar.getInstance();
                                            calendar.setTime(date);
                                            int year = calendar.get(java.util.Calendar.YEAR);
                                            // java.util.Calendar months start at 0, so 1 is added
                                            // to match the 1-based month keys.
                                            int month = calendar.get(java.util.Calendar.MONTH) + 1;
                                            int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                                            String yearAndMonth = TimeUtils.joinYearMonth(year, month);//xxxx-xx
                                            if (!type.equals("system") && !type.equals("rest")) {
                                                hasDateList.add(yearAndMonth);
                                            }
                                            String yearAndMonthAndDay = TimeUtils.joinYearMonthDay(year, month, day);//xxxx-xx-xx
                                            Set<ScheduleEventEntity> dayEvents = eventEntitySet.get(yearAndMonthAndDay);//取出一天中的所有事件
                                            if (dayEvents == null) {
                                                // TreeSet keeps events in their own comparison order
                                                // and holds only one of any events that compare
                                                // equal.
                                                dayEvents = new TreeSet<>();
                                                eventEntitySet.put(yearAndMonthAndDay, dayEvents);
                                            }
                                            // These three types give no row in the day list; they
                                            // only record the day's text in specialList and still
                                            // add a marker below.
                                            if (currentEvent.getType().equals("QJ") || currentEvent.getType().equals("CC") || currentEvent.getType().equals("rest")) {
                                                //mark date which is QJ, CC or rest
                                                if (specialList == null) {
                                                    specialList = new HashMap<>();
                                                }
                                                // Keyed by memory key plus day key, so a later QJ,
                                                // CC or rest event on the same day overwrites the
                                                // earlier text.
                                                specialList.put(memoryKey + yearAndMonthAndDay, getScheduleTxt(currentEvent.getType()));
                                            } else {
                                                dayEvents.add(currentEvent);
                                            }

                                            // 提供日历小点
                                            Set<Calendar> calendarSet = calendarList.get(yearAndMonthAndDay);//小点
                                            if (calendarSet == null) {
                                                calendarSet = new HashSet<>();
                                                calendarList.put(yearAndMonthAndDay, calendarSet);
                                            }
                                            // Gives 假, 差 or 休 for the three special types and "-"
                                            // for every other type.
                                            String scheme = getScheduleTxt(currentEvent.getType());
                                            // Marker schemeType is the numeric string from
                                            // mappedCalendarTypeByScheduleType; the color is the
                                            // same for every marker.
                                            Calendar dayMark = getSchemeCalendar(year, month, day, Color.parseColor("#32A0F0"), mappedCalendarTypeByScheduleType(currentEvent.getType()), scheme);
                                            calendarSet.add(dayMark);
                                        }
                                    }
                                    // The window is taken from currentYear/currentMonth, not from
                                    // startTime/endTime, so fetched months outside it stay cached
                                    // but are not sent to the view this time.
                                    String nextMonthKey = TimeUtils.joinYearMonth(currentYear, currentMonth + 1);
                                    String currentMonthKey = TimeUtils.joinYearMonth(currentYear, currentMonth);
                                    String previousMonthKey = TimeUtils.joinYearMonth(currentYear, currentMonth - 1);
                                    boolean isYearFirstMonth = TimeUtils.isYearFirstMonth(currentMonth);
                                    boolean isYearLastMonth = TimeUtils.isYearLastMonth(currentMonth);
                                    if (isYearFirstMonth) { // 当前月是一年第一个月,则上一个月为上一年的12月
                                        previousMonthKey = TimeUtils.joinYearMonth(currentYear - 1, 12);
                                    } else if (isYearLastMonth) { // 当前月是一年最后一个月,则下一个月为下一年的一月
                                        nextMonthKey = TimeUtils.joinYearMonth(currentYear + 1, 1);
                                    }
                                    // Filters the whole cache for this key, so the result also
                                    // carries days loaded by earlier requests inside the window.
                                    Map<String, Set<Calendar>> stringSetMap = new HashMap<>();
                                    for (Map.Entry<String, Set<Calendar>> map : calendarList.entrySet()) {
                                        String key = map.getKey();
                                        if (key == null) {
                                            continue;
                                        }
                                        if (key.contains("-")) {
                                            key = key.substring(0, key.lastIndexOf("-"));
                                        }
                                        if (key.equals(currentMonthKey) || key.equals(previousMonthKey) || key.equals(nextMonthKey)) {
                                            stringSetMap.put(map.getKey(), map.getValue());
                                        }
                                    }
                                    return stringSetMap;
                                }
                            })
                            .map(new Function<Map<String, Set<Calendar>>, List<Calendar>>() {
                                @Override
                                public List<Calendar> apply(Map<String, Set<Calendar>> listEntry) {
                                    // Merges each day's markers into one: the highest type over
                                    // the day, the special text or "-", one Calendar per day key.
                                    Map<String, Calendar> calendarSetList = new HashMap<>();
                                    if (listEntry != null && !listEntry.isEmpty()) {
                                        for (Map.Entry<String, Set<Calendar>> map : listEntry.entrySet()) {
                                            final String calendarTypeFromCalendarData = zipCalendarShowType(map);
                                            // For example, a day with a QJ event shows 假 even when
                                            // other events share it; a day with no special entry
                                            // shows "-".
                                            String value = specialList != null && specialList.containsKey(memoryKey + map.getKey()) ? specialList.get(memoryKey + map.getKey()) : "-";
                                            if (map.getValue() != null) {
                                                for (Calendar schemeEntity : map.getValue()) {
                                                    // Every marker in the set is rewritten, not only the
                                                    // one kept, so the cache holds the merged values for
                                                    // the from-memory path.
                                                    schemeEntity.setSchemeType(calendarTypeFromCalendarData);
                                                    schemeEntity.setScheme(value);
                                                    calendarSetList.put(map.getKey(), schemeEntity);
                                                }
                                            }
                                        }
                                    }
                                    return new ArrayList<>(calendarSetList.values());
                                }
                            })
                            .subscribe(
                                    new Consumer<List<Calendar>>() {
                                        @Override
                                        public void accept(List<Calendar> calendar) {
                                            // A result for a memory key that is no longer current
                                            // is discarded; the completion action still hides the
                                            // loading indicator.
                                            if (!memoryKey.equals(mCurrentMemoryKey)) {
                                                return;
                                            }
                                            SchedulePresenter.this.mView.onServerScheduleSuccess(calendar);
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            if (SchedulePresenter.this.mView != null) {
                                                SchedulePresenter.this.mView.hideLoading();
                                                SchedulePresenter.this.mView.showError();
                                            }

                                        }
                                    },
                                    new Action() {
                                        @Override
                                        public void run() {
                                            SchedulePresenter.this.mView.hideLoading();
                                        }
                                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type must not be null, since a switch on a null String throws NullPointerException.
     */
    private String getScheduleTxt(String scheduleType) {
        String scheme = "-";
        switch (scheduleType) {
            case "QJ":
                scheme = "假";
                break;
            case "CC":
                scheme = "差";
                break;
            case "rest":
                scheme = "休";
                break;
        }
        return scheme;
    }


    /**
     * Does nothing when isCacher is false; when true, empties all three caches and specialList for
     * every memory key.
     */
    private void clearMemory(boolean isCacher) {
        if (isCacher) {
            if (mHasScheduleYearMonthMap != null) {
                mHasScheduleYearMonthMap.clear();
            }
            if (mAllScheduleDataDayBigMap != null) {
                mAllScheduleDataDayBigMap.clear();
            }
            if (mAllCalendarMap != null) {
                mAllCalendarMap.clear();
            }
            if (specialList != null) {
                specialList.clear();
            }
        }
    }

    /**
     * 日历小点显示多种类型：票务数据、航班数据优先，否则取最后一个日程的类型
     *
     * @param scheduleEventEntities scheduleEventEntities
     * @return type
     */
    private String zipScheduleTypeForCalendar(Set<ScheduleEventEntity> scheduleEventEntities) {
        // Returns "TicketInfo" or "FlightInfo" as soon as either is met in iteration order;
        // otherwise the type of the last event with a non-null type, or "none" for an empty set or
        // all-null types.
        String result = "none";
        for (ScheduleEventEntity scheduleEvent : scheduleEventEntities) {
            String contentType = scheduleEvent.getType();
            if (contentType == null) {
                continue;
            }
            switch (contentType) {
                case "TicketInfo":// 票务数据
                    result = contentType;
                    return result; // contentType 优先级最高,退出循环
                case "FlightInfo":// 航班数据
                    result = contentType;
                    return result; // contentType 优先级最高,退出循环
                default:
                    result = contentType;
                    break;
            }
        }
        return result;
    }

    /**
     * Returns "0" only when the day has no marker set; otherwise it takes the largest numeric
     * schemeType and keeps 1, 3 or 4, mapping anything else to "2".
     */
    private String zipCalendarShowType(Map.Entry<String, Set<Calendar>> dayMarks) {
        String result = "0";
        if (dayMarks.getValue() != null) {
            int resultTemp = 0;
            for (Calendar calendar : dayMarks.getValue()) {
                String schemeType = calendar.getSchemeType();
                if (schemeType != null) {
                    // Each schemeType is one of the numeric strings from
                    // mappedCalendarTypeByScheduleType; a non-numeric value would throw
                    // NumberFormatException and fail the stream.
                    int tempTypeInt = Integer.valueOf(schemeType);
                    if (tempTypeInt > resultTemp) {
                        resultTemp = tempTypeInt;
                    }
                }
            }
            String resultTempStr = String.valueOf(resultTemp);
            // Traced: markers "1" alone give "1", but "1" and "2" give "2", since the larger
            // number wins; "0" alone also gives "2"; "3" with "4" gives "4".
            switch (resultTempStr) {
                case "3": // 票务数据
                    result = "3";
                    break;
                case "1": // 请假、出差、休息
                    result = "1";
                    break;
                case "4":// 航班数据
                    result = "4";
                    break;
                default: // 其余均为 2
                    result = "2";
                    break;
            }
        }
        return result;
    }

    /**
     * CC falls through to QJ and both map to no item type; a null type throws NullPointerException
     * on the switch.
     */
    private int getItemViewType(String type, String calendarDataKey) {
        switch (type) {
            case "schedule":
                if (!TextUtils.isEmpty(calendarDataKey)) {
                    return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TEAM;
                }
                return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_ORIGINAL;
            case "CC":

            case "QJ":
                return MultipleItemType.MULTIPLE_ITEM_TYPE_NONE;
            case "meeting":
                return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_MEETING;
            case "FlightInfo":
                return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_FLIGHT;
            case "TicketInfo":
                return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_TICKET;
            case "system":
            case "scheduleCyr":
                return MultipleItemType.MULTIPLE_ITEM_SCHEDULE_ORIGINAL;
            default:
                return MultipleItemType.MULTIPLE_ITEM_TYPE_NONE;
        }
    }


    /**
     * 返回日历上的某天的标记类型
     *
     * @param type 日程类型
     * @return "0"表示不显示， "1"表示请假/出差/休息，"2"表示普通日程， "3"表示票务数据， "4"表示航班数据
     */
    private String mappedCalendarTypeByScheduleType(String type) {
        // An unknown type stays "0"; when merged by zipCalendarShowType, a day holding only such
        // markers still shows "2".
        String calendarType = "0";
        if (type == null) {
            return calendarType;
        }
        switch (type) {
            case "schedule":
            case "system":
            case "scheduleCyr":
            case "meeting":
            case "MS":
            case "team":
            case "visitor":
                calendarType = "2";
                break;
            case "CC":
            case "QJ":
            case "rest":
                calendarType = "1";
                break;
            case "TicketInfo":
                calendarType = "3";
                break;
            case "FlightInfo":
                calendarType = "4";
                break;
        }
        return calendarType;
    }

    @SuppressLint("CheckResult")
    private void loadOtherScheduleData() {
        try {
            Flowable<List<AuthorizeEntity>> authorizeEntity = mModel.getAuthorizeList(loginUserName, token, userCode, true);
            Flowable<List<TeamCalendarParticipantEntity>> participantEntity = mModel.getTeamCalendar(loginUserName, token, userCode, true);
            mCompositeDisposable.add(
                    Flowable
                            .zip(
                                    authorizeEntity,
                                    participantEntity,
                                    zipOtherScheduleData())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    new Consumer<List<OtherTypeScheduleEntity>>() {
                                        @Override
                                        public void accept(List<OtherTypeScheduleEntity> list) {
                                            SchedulePresenter.this.mView.hideLoading();
                                            if (mOtherTypeScheduleEntities == null) {
                                                mOtherTypeScheduleEntities = new ArrayList<>();
                                            }
                                            // Cleared and refilled rather than replaced, so the
                                            // view receives the same list instance on every load.
                                            mOtherTypeScheduleEntities.clear();
                                            mOtherTypeScheduleEntities.addAll(list);
                                            SchedulePresenter.this.mView.onShowOtherSchedule(SchedulePresenter.this.mOtherTypeScheduleEntities);
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            Log.e("ScheduleDebug", "" + throwable.getMessage());
                                            SchedulePresenter.this.mView.hideLoading();
                                            SchedulePresenter.this.mView.showError();
                                        }
                                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @NonNull
    private BiFunction<List<AuthorizeEntity>, List<TeamCalendarParticipantEntity>, List<OtherTypeScheduleEntity>> zipOtherScheduleData() {
        return new BiFunction<List<AuthorizeEntity>, List<TeamCalendarParticipantEntity>, List<OtherTypeScheduleEntity>>() {
            @Override
            public List<OtherTypeScheduleEntity> apply(List<AuthorizeEntity> authorizeEntities, List<TeamCalendarParticipantEntity> teamCalendarParticipantEntities) {
                ArrayList<OtherTypeScheduleEntity> resultList = new ArrayList<>();
                OtherTypeScheduleEntity selfEntity = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_SELF);
                selfEntity.setId("self");
                resultList.add(selfEntity);

                if (authorizeEntities != null && authorizeEntities.size() > 0) {
                    OtherTypeScheduleEntity authorizeSchedule = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_LABEL_AUTHORIZE);
                    resultList.add(authorizeSchedule);
                    for (AuthorizeEntity authorizeEntity : authorizeEntities) {
                        OtherTypeScheduleEntity entity = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_AUTHORIZE);
                        entity.setAuthorizeCalendar(authorizeEntity);
                        entity.setType(authorizeEntity.getType());
                        // Authorize entries get the string form of their id; team entries below
                        // use their data key as id.
                        entity.setId(String.valueOf(authorizeEntity.getId()));
                        resultList.add(entity);
                    }
                } else {
                    OtherTypeScheduleEntity authorizeSchedule = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_LABEL_AUTHORIZE);
                    resultList.add(authorizeSchedule);
                }
                if (teamCalendarParticipantEntities != null && teamCalendarParticipantEntities.size() > 0) {
                    OtherTypeScheduleEntity teamSchedule = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_LABEL_TEAM);
                    resultList.add(teamSchedule);
                    for (TeamCalendarParticipantEntity teamCalendarParticipantEntity : teamCalendarParticipantEntities) {
                        OtherTypeScheduleEntity entity = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_TEAM);
                        entity.setTeamCalendar(teamCalendarParticipantEntity);
                        entity.setType(teamCalendarParticipantEntity.getType());
                        entity.setId(teamCalendarParticipantEntity.getDataKey());
                        resultList.add(entity);
                    }
                } else {
                    OtherTypeScheduleEntity teamSchedule = new OtherTypeScheduleEntity(OtherTypeScheduleEntity.TYPE_LABEL_TEAM);
                    resultList.add(teamSchedule);
                }
                return resultList;
            }
        };
    }


    /**
     * The loading indicator is hidden by either consumer of loadOtherScheduleData.
     */
    public void showOtherSchedule() {
        mView.showLoading();
        loadOtherScheduleData();
    }

    /**
     * The date must be in the same format as joinYearMonthDay; an unknown day gives an empty list,
     * and a missing memory key gets an empty map created for it.
     */
    public void getDayScheduleEvent(String date) {
        Map<String, Set<ScheduleEventEntity>> stringSetMap = mAllScheduleDataDayBigMap.get(mCurrentMemoryKey);
        if (stringSetMap == null) {
            stringSetMap = new HashMap<>();
            mAllScheduleDataDayBigMap.put(mCurrentMemoryKey, stringSetMap);
        }
        Set<ScheduleEventEntity> scheduleEventEntities = stringSetMap.get(date);
        if (scheduleEventEntities == null) {
            scheduleEventEntities = new TreeSet<>();
        }
        // Copies the set into a new list in TreeSet order, so the view never holds the cached set
        // itself.
        mView.refreshDayScheduleList(new ArrayList<>(scheduleEventEntities));
    }

    private Calendar getSchemeCalendar(int year, int month, int day, int color,
                                       String schemeType, String txt) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeType(schemeType);
        calendar.setSchemeColor(color);
        calendar.setScheme(txt);
        return calendar;
    }

    public String getCurrentMemoryKey() {
        return mCurrentMemoryKey;
    }

    /**
     * Only changes which cache is read and written; it starts no load itself.
     */
    public void setCurrentMemoryKey(String currentMemoryKey) {
        this.mCurrentMemoryKey = currentMemoryKey;
    }

    /**
     * Passed to both the user and repeat requests on the next load.
     */
    public void setCurrentTeamCalendarDataKey(String currentTeamCalendarDataKey) {
        this.mCurrentTeamCalendarDataKey = currentTeamCalendarDataKey;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    /**
     * Read when a load's result arrives rather than when it starts, so it decides which months
     * that result returns.
     */
    public void setCurMonthYear(int currentYear, int currentMonth) {
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
    }

    /**
     * A map is cleared and set to null only when it is non-empty, so an empty map stays allocated;
     * specialList is left as it is.
     */
    public void release() {
        if (mAllScheduleDataDayBigMap != null && !mAllScheduleDataDayBigMap.isEmpty()) {
            mAllScheduleDataDayBigMap.clear();
            mAllScheduleDataDayBigMap = null;
        }
        if (mHasScheduleYearMonthMap != null && !mHasScheduleYearMonthMap.isEmpty()) {
            mHasScheduleYearMonthMap.clear();
            mHasScheduleYearMonthMap = null;
        }
        if (mAllCalendarMap != null && !mAllCalendarMap.isEmpty()) {
            mAllCalendarMap.clear();
            mAllCalendarMap = null;
        }
        if (mOtherTypeScheduleEntities != null && !mOtherTypeScheduleEntities.isEmpty()) {
            mOtherTypeScheduleEntities.clear();
            mOtherTypeScheduleEntities = null;
        }
    }

    /**
     * 对重复事件进行拆分处理，比如重复事件为8.31 - 9.4，重复频率为每天，那么分割成5条数据，只拆分展示时间，不更改数据库数据
     *
     * @param repeatScheduleEntities 未拆分前的单条数据
     * @return 拆分后的多条数据
     */
    private List<ScheduleEventEntity> splitRepeatSchedule(List<ScheduleEventEntity> repeatScheduleEntities) {
        // Stays null when the input is null or no occurrence is produced; the caller checks for
        // null before adding.
        List<ScheduleEventEntity> resultList = null;
        if (repeatScheduleEntities != null) {
            for (ScheduleEventEntity repeatEventEntity : repeatScheduleEntities) {
                String repeatStartTime = repeatEventEntity.getRepeatStartTime();
                String repeatEndTime = repeatEventEntity.getRepeatEndTime();
                String scheduleStartTime = repeatEventEntity.getDatetime();
                int repeatEventTypeInt = repeatEventEntity.getRepeatRemind();
                // Entries with an empty repeat start or end are skipped and produce no occurrence.
                if (StringUtils.isEmpty(repeatStartTime) || StringUtils.isEmpty(repeatEndTime)) {
                    Log.d(TAG, "repeatStartTime|repeatEndTime is empty. repeatEventId = " + repeatEventEntity.getId());
                    continue;
                }
                int repeatType;
                // Any unrecognised repeatRemind value is passed on as NO; only an exact NO is
                // skipped by the check below.
                switch (repeatEventTypeInt) {
                    case ScheduleRepeatType.NO: // 不重复
                        repeatType = ScheduleRepeatType.NO;
                        break;
                    case ScheduleRepeatType.DAY:
                        repeatType = ScheduleRepeatType.DAY;
                        break;
                    case ScheduleRepeatType.WEEK:
                        repeatType = ScheduleRepeatType.WEEK;
                        break;
                    case ScheduleRepeatType.TWO_WEEK:
                        repeatType = ScheduleRepeatType.TWO_WEEK;
                        break;
                    case ScheduleRepeatType.MONTH:
                        repeatType = ScheduleRepeatType.MONTH;
                        break;
                    case ScheduleRepeatType.YEAR:
                        repeatType = ScheduleRepeatType.YEAR;
                        break;
                    default:
                        repeatType = ScheduleRepeatType.NO;
                        break;
                }
                if (repeatEventTypeInt == ScheduleRepeatType.NO) { // 一次日程则直接拿数据库数据
                    continue;
                }
                // The handler turns the repeat type, range and first start time into one date
                // string per occurrence, and each becomes a copy of the event.
                for (String scheduleTime : new RepeatScheduleDateHandler.Handler()
                        .repeatType(repeatType)
                        .repeatStartTime(repeatStartTime)
                        .repeatEndTime(repeatEndTime)
                        .scheduleStartTime(scheduleStartTime)
                        .withDateList(new ArrayList<>())
                        .build()
                        .handle()) {
                    // 获取每一条重复事件,并且设置该事件的具体日期
                    ScheduleEventEntity repeatEventEntityCopy;
                    try {
                        // A clone per occurrence lets each copy carry its own datetime without
                        // changing the source entity.
                        repeatEventEntityCopy = (ScheduleEventEntity) repeatEventEntity.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        // If cloning fails, the copy carries only id, content and endtime from the
                        // source, so its other fields stay at their defaults.
                        repeatEventEntityCopy = new ScheduleEventEntity();
                        repeatEventEntityCopy.setId(repeatEventEntity.getId());
                        repeatEventEntityCopy.setContent(repeatEventEntity.getContent());
                        repeatEventEntityCopy.setEndtime(repeatEventEntity.getEndtime());
                    }
                    // Only the start is moved to the occurrence; the end time keeps the source
                    // value.
                    repeatEventEntityCopy.setDatetime(scheduleTime);
                    if (resultList == null) {
                        resultList = new ArrayList<>();
                    }
                    resultList.add(repeatEventEntityCopy);
                }
            }
        }
        return resultList;
    }


    /**
     * One entity per date string from RestScheduleDateConstants, with only datetime and type
     * "rest" set, so each gives a 休 day in specialList and no row in the day list.
     */
    private List<ScheduleEventEntity> restScheduleList() {
        List<ScheduleEventEntity> res = new ArrayList<>();
        List<String> restList = RestScheduleDateConstants.restList();
        if (!restList.isEmpty()) {
            for (String s : restList) {
                ScheduleEventEntity scheduleEventEntity = new ScheduleEventEntity();
                scheduleEventEntity.setDatetime(s);
                scheduleEventEntity.setType("rest");
                res.add(scheduleEventEntity);
            }
        }
        return res;
    }


    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCurrentTeamCalendarDataKey() {
        return mCurrentTeamCalendarDataKey;
    }


    /**
     * Returns a new list; every entity is kept, either unchanged or as one copy per day when its
     * start and end fall on different days.
     */
    private List<ScheduleEventEntity> handleCrossDay(List<ScheduleEventEntity> originScheduleList) {
        List<ScheduleEventEntity> newScheduleList = new ArrayList<>();
        if (originScheduleList != null) {
            for (ScheduleEventEntity originScheduleEntity : originScheduleList) {
                String type = originScheduleEntity.getType();
                // A null type throws NullPointerException here; these four types are passed on
                // unchanged without cross-day handling.
                switch (type) {
                    case "visitor":
                    case "FlightInfo":
                    case "MS":
                    case "TicketInfo": {
                        newScheduleList.add(originScheduleEntity);
                        Log.d(TAG, "schedule type : " + type);
                        continue;
                    }
                }
                if (originScheduleEntity.getCalendarDataKey() != null && type.equals("schedule")) {
                }
                // Events missing a start or end time cannot be split and are kept as they are.
                if (StringUtils.isEmpty(originScheduleEntity.getDatetime())
                        || StringUtils.isEmpty(originScheduleEntity.getEndtime())) {
                    newScheduleList.add(originScheduleEntity);
                    continue;
                }
                if (originScheduleEntity.getAllday() == 1) {
                    try {
                        // Changes the original entity in place: an all-day end of 00:00:00 becomes
                        // 23:59:59 before the same-day test.
                        originScheduleEntity.setEndtime(originScheduleEntity.getEndtime().replace("00:00:00", "23:59:59"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                boolean equal = TimeUtils.isSameDay(originScheduleEntity.getDatetime(), originScheduleEntity.getEndtime());
                if (equal) {//同天日程
                    newScheduleList.add(originScheduleEntity);
                } else {//跨天拆分日程
                    List<String> dateList = CrossDayScheduleDateHandler
                            .getInstance()
                            .handleDate(originScheduleEntity.getDatetime(), originScheduleEntity.getEndtime());
                    if (dateList != null) {
                        final int size = dateList.size();
                        // For entry i, the copy's start is the entry itself, and its end is the
                        // original end; all but the last piece end on that entry's date at
                        // 24:00:00, and all but the first start at 00:00:00.
                        for (int i = 0; i < size; i++) {
                            ScheduleEventEntity duplicateFromOrigin;
                            try {
                                duplicateFromOrigin = (ScheduleEventEntity) originScheduleEntity.clone();
                                String endTime = duplicateFromOrigin.getEndtime();
                                String dateTime = dateList.get(i);
                                if (i != size - 1) {
                                    // The second replace uses the space position of the original
                                    // end time, which matches only when both date parts have the
                                    // same length.
                                    endTime = new StringBuilder(endTime)
                                            .replace(0, endTime.indexOf(" "), dateTime.substring(0, dateTime.indexOf(" ")))
                                            .replace(endTime.indexOf(" "), endTime.length(), " 24:00:00").toString();
                                }
                                if (i != 0) {
                                    dateTime = new StringBuilder(dateTime)
                                            .replace(dateTime.indexOf(" "), dateTime.length(), " 00:00:00").toString();
                                }
                                duplicateFromOrigin.setDatetime(dateTime);
                                duplicateFromOrigin.setEndtime(endTime);
                                // Traced: an event from 09:00 on day A to 18:00 on day C, with
                                // three entries, becomes A 09:00 to A 24:00, B 00:00 to B 24:00
                                // (marked all-day) and C 00:00 to C 18:00.
                                if (dateTime.substring(dateTime.indexOf(" "), dateTime.length()).equals(" 00:00:00")
                                        && endTime.substring(endTime.indexOf(" "), endTime.length()).equals(" 24:00:00")) {
                                    duplicateFromOrigin.setAllday(1);
                                }
                                newScheduleList.add(duplicateFromOrigin);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                // On clone failure the original entity is added instead, once for
                                // each day whose clone failed.
                                newScheduleList.add(originScheduleEntity);//异常抛出后复用原数据
                            }
                        }
                    }
                }
            }
        }
        return newScheduleList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAllScheduleDataDayBigMap.clear();
        mHasScheduleYearMonthMap.clear();
        mAllCalendarMap.clear();
        mAllCalendarMap = null;
        mHasScheduleYearMonthMap = null;
        mAllScheduleDataDayBigMap = null;
        mOtherTypeScheduleEntities = null;
    }
}

/*
 * Supplies schedule data to the schedule screen's presenter from two sources: the remote schedule
 * service and the device calendar. The remote lookups build a Retrofit request and hand it to an
 * RxCache provider, and the update flag decides whether a cached result is evicted and fetched
 * again. The device calendar path turns day strings into epoch millis and queries the calendar
 * content provider off a cursor. It maps each row into the same entity type, tagged "system", so
 * both sources yield the same list shape.
 */
package com.calsalia.schedule.mvp.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.schedule.data.api.ScheduleNetService;
import com.calsalia.schedule.data.cache.ScheduleCacheProviders;
import com.calsalia.schedule.entity.AuthorizeEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamCalendarParticipantEntity;
import com.calsalia.schedule.mvp.contract.ScheduleContract;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleModel extends BaseModel implements ScheduleContract.Model {

    public ScheduleModel(IRepositoryManager manager) {
        super(manager);
    }

    @Override
    public Flowable<List<ScheduleEventEntity>> getScheduleEvent(String userName, String token, String userCode, String startTime, String endTime, String calendarDataKey, boolean update) {
        // The network Flowable is only a source for the cache layer, which decides whether it is
        // subscribed at all.
        Flowable<List<ScheduleEventEntity>> flowable = mRepositoryManager.obtainRetrofitService(ScheduleNetService.class)
                .getScheduleEventByTime(userName, token, userCode, startTime, endTime, calendarDataKey);

        // The cache key combines userCode, calendarDataKey, startTime and endTime, and userName is
        // the group. For example, "U1", "K", "S" and "E" give the key "U1/K/S/E". Each distinct
        // query window is therefore cached separately, and update=true evicts before fetching.
        return mRepositoryManager.obtainCacheService(ScheduleCacheProviders.class)
                .getScheduleEventByTime(flowable, new DynamicKeyGroup(userCode + "/" + calendarDataKey + "/" + startTime + "/" + endTime, userName), new EvictProvider(update));
    }

    @Override
    public Flowable<List<ScheduleEventEntity>> getRepeatScheduleEvent(String userName, String token, String userCode, String calendarDataKey, boolean update) {
        Flowable<List<ScheduleEventEntity>> flowable = mRepositoryManager.obtainRetrofitService(ScheduleNetService.class)
                .getRepeatListByName(userName, token, userCode, calendarDataKey);

        // A single DynamicKey of userName/userCode/calendarDataKey is used, so repeat lists are
        // cached per user and calendar regardless of time window.
        return mRepositoryManager.obtainCacheService(ScheduleCacheProviders.class)
                .getRepeatListByName(flowable, new DynamicKey(userName + "/" + userCode + "/" + calendarDataKey), new EvictProvider(update));
    }

    @Override
    public Flowable<List<ScheduleEventEntity>> getSystemScheduleEvent(String startTime, String endTime) {

        // The cursor work runs when a subscriber subscribes, on whatever scheduler the caller
        // chooses. BUFFER keeps the single emitted list if the consumer is slow.
        return Flowable.create(new FlowableOnSubscribe<List<ScheduleEventEntity>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<List<ScheduleEventEntity>> e) {
                // Both bounds are parsed as day-only dates, so each becomes midnight of that day
                // in the default time zone. The range ends at the start of the end day, not its
                // close.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                long startMillis;
                long endMillis;
                try {
                    Date dateSt = sdf.parse(startTime);
                    startMillis = dateSt.getTime();
                    Date dateEn = sdf.parse(endTime);
                    endMillis = dateEn.getTime();
                    // Only one list is emitted. If parsing fails, the exception is just printed
                    // and no list is passed to onNext.
                    e.onNext(getSystemSchedule(startMillis, endMillis));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Flowable<List<AuthorizeEntity>> getAuthorizeList(String userName, String token, String userCode, boolean update) {
        Flowable<List<AuthorizeEntity>> flowable = mRepositoryManager.obtainRetrofitService(ScheduleNetService.class)
                .getAuthorizeList(userName, token, userCode);

        // No dynamic key is given, so each user's list shares one cached entry for this provider
        // method, and the update flag alone forces a refresh.
        return mRepositoryManager.obtainCacheService(ScheduleCacheProviders.class)
                .getAuthorizeList(flowable, new EvictProvider(update));
    }

    @Override
    public Flowable<List<TeamCalendarParticipantEntity>> getTeamCalendar(String userName, String token, String userCode, boolean update) {
        Flowable<List<TeamCalendarParticipantEntity>> flowable = mRepositoryManager.obtainRetrofitService(ScheduleNetService.class)
                .getTeamCalendar(userName, token, userCode);
        // Caching works the same way as getAuthorizeList, with a single entry per provider method.
        return mRepositoryManager.obtainCacheService(ScheduleCacheProviders.class)
                .getTeamCalendar(flowable, new EvictProvider(update));
    }

    /**
     * Collects device calendar events whose start falls within the inclusive millis range. Any
     * exception ends the scan and returns the events gathered so far, and an empty cursor yields
     * an empty list.
     */
    private List<ScheduleEventEntity> getSystemSchedule(long startMillis, long endMillis) {
        List<ScheduleEventEntity> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] calEvent = new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.RRULE, CalendarContract.Events.DTEND, CalendarContract.Events.OWNER_ACCOUNT, CalendarContract.Events._ID};
            // This queries the events table directly through its content URI, with the projection
            // above.
            Uri uri = Uri.parse("content://com.android.calendar/events");
            ContentResolver content = BaseApplication.getInstance().getApplicationContext().getContentResolver();
            // "Between" is inclusive on both ends, and rows flagged as deleted are excluded. The
            // bounds are passed as decimal strings.
            cursor = content.query(uri, calEvent, "dtstart Between ? And ? And deleted <> 1", new String[]{"" + startMillis, "" + endMillis}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String ownerAccount = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.OWNER_ACCOUNT));
                    // skip events from subscribed calendars
                    if (ownerAccount != null && ownerAccount.equals("订阅日历")) {
                        continue;
                    }
                    ScheduleEventEntity scheduleEventEntity = new ScheduleEventEntity();
                    String sId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID));
                    scheduleEventEntity.setId(sId);
                    scheduleEventEntity.setType("system");
                    String sTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    scheduleEventEntity.setContent(sTitle);
                    String startTime = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                    // DTSTART holds epoch millis as text. It is converted to the same datetime
                    // format that the network entities use.
                    startTime = TimeUtils.millis2String(Long.valueOf(startTime), "yyyy-MM-dd HH:mm:ss");
                    scheduleEventEntity.setDatetime(startTime);
                    String endTime = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                    // When DTEND is null, the entity's end time stays unset rather than being
                    // guessed.
                    if (endTime != null) {
                        endTime = TimeUtils.millis2String(Long.valueOf(endTime), "yyyy-MM-dd HH:mm:ss");
                        scheduleEventEntity.setEndtime(endTime);
                    }
                    list.add(scheduleEventEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released on both the normal and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}

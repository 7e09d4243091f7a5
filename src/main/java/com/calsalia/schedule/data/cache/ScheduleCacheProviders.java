/*
 * RxCache provider interface that mirrors the calls in ScheduleNetService. Each method takes the
 * network Flowable as its source and returns a Flowable of the same list type, stored under its
 * ProviderKey name. The EvictProvider argument decides on each call whether the stored entry is
 * dropped first.
 */
package com.calsalia.schedule.data.cache;

import com.calsalia.schedule.entity.AuthorizeEntity;
import com.calsalia.schedule.entity.ScheduleEventEntity;
import com.calsalia.schedule.entity.TeamCalendarParticipantEntity;

import io.reactivex.Flowable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.ProviderKey;

import java.util.List;

/**
 * No method here takes request parameters, so the caller builds the network call first and passes
 * it in as source.
 */
public interface ScheduleCacheProviders {
    /**
     * This provider keeps its results apart by key and group, and the repeat list by key. Each of
     * the other providers holds one entry.
     */
    @ProviderKey(value = "schedule-event-by-time")
    Flowable<List<ScheduleEventEntity>> getScheduleEventByTime(Flowable<List<ScheduleEventEntity>> source, DynamicKeyGroup dynamicKeyGroup, EvictProvider evictProvider);

    @ProviderKey(value = "authorize-list")
    Flowable<List<AuthorizeEntity>> getAuthorizeList(Flowable<List<AuthorizeEntity>> source, EvictProvider evictProvider);

    @ProviderKey(value = "repeat-list")
    Flowable<List<ScheduleEventEntity>> getRepeatListByName(Flowable<List<ScheduleEventEntity>> source, DynamicKey dynamicKey, EvictProvider evictProvider);

    @ProviderKey(value = "team-calendar")
    Flowable<List<TeamCalendarParticipantEntity>> getTeamCalendar(Flowable<List<TeamCalendarParticipantEntity>> source, EvictProvider evictProvider);
}

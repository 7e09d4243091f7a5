/*
 * Declares an IProvider contract for event tracking: timed events opened by startTrack and closed
 * by endTrack with properties, one-off track calls with or without properties, user
 * identification, and a map of super properties.
 */
package com.calsalia.app.maia.base.biz.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

public interface StatisticsService extends IProvider {

    void startTrack(String eventId);

    void endTrack(String eventId, Map<String, Object> properties);

    void track(String eventId);

    void track(String eventId, Map<String, Object> properties);

    void identify(String userId, Map<String, Object> properties);

    void setSuperProperty(Map<String, Object> properties);
}

/*
 * A single static, insertion-ordered cache is shared by every instance and keeps at most five
 * outer keys; a sixth distinct key evicts the first inserted.
 */
package com.calsalia.schedule.future;

import com.calsalia.schedule.entity.ScheduleEventEntity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ScheduleMemoryCacheManager {
    // 定义缓存的最大条目数
    private static final int MAX_USER_COUNT = 5;
    // 使用LinkedHashMap来实现缓存, 以保持条目的插入顺序
    private static final Map<String, WeakHashMap<String, Map<String, Set<ScheduleEventEntity>>>> mUserDataMap = new LinkedHashMap<String, WeakHashMap<String, Map<String, Set<ScheduleEventEntity>>>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, WeakHashMap<String, Map<String, Set<ScheduleEventEntity>>>> eldest) {
            // 重写removeEldestEntry来实现自定义缓存移除策略
            return size() > MAX_USER_COUNT;
        }
    };

    private String currentUserName;

}

package cn.rongcloud.rce.lib.utils;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.StaffInfo;

/**
 * Who may reach whom: executives can be reached (called, picked, their numbers seen) only by
 * themselves, by other executives, or by their friends.
 */
public class IAM {

    public static boolean granted(String targetId, boolean targetIsExecutive) {
        if (!targetIsExecutive) {
            return true;
        }
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        return me != null && (me.getUserId().equals(targetId) || me.isExecutive());
    }

    public static boolean granted(boolean targetIsExecutive, boolean isFriend) {
        if (!targetIsExecutive || isFriend) {
            return true;
        }
        StaffInfo me = CacheTask.getInstance().getMyStaffInfo();
        return me != null && me.isExecutive();
    }
}

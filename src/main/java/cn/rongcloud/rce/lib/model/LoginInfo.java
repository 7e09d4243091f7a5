package cn.rongcloud.rce.lib.model;

import com.google.gson.annotations.SerializedName;

/**
 * What the server tells about a refused login: the attempts left before the account locks, and for
 * a locked account the milliseconds until it unlocks.
 */
public class LoginInfo {
    @SerializedName("retry_count")
    private int retryCount;
    @SerializedName("unlock_expired_time")
    private long unlockExpiredTime;

    public int getRetryCount() {
        return retryCount;
    }

    public long getUnlockExpiredTime() {
        return unlockExpiredTime;
    }
}

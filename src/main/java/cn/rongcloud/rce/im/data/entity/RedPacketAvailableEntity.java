/*
 * Holds one status string; only getStatus reads it, and nothing in the class sets it.
 */
package cn.rongcloud.rce.im.data.entity;

/**
 * 红包是否可领取接口返回数据
 */
public class RedPacketAvailableEntity {
    /**
     * "0" 可以抢, "2"/"4" 不能抢, "1"/"3" 已领取或已结束
     */
    private String status;

    public String getStatus() {
        return status;
    }
}

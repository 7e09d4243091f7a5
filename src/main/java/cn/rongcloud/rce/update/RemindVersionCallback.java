package cn.rongcloud.rce.update;

/**
 * Tells the screen holding the "me" page about red dots: a new app version, and the work
 * circle's unread count.
 */
public interface RemindVersionCallback {
    /**
     * 有可更新的新版本
     */
    void onChanged();

    /**
     * @param hasUnread 工作圈是否有未读
     * @param count     未读数
     */
    void onMomentUnReadMessage(boolean hasUnread, int count);
}

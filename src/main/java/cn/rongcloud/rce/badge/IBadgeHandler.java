package cn.rongcloud.rce.badge;

/**
 * Puts the unread count on the launcher icon, the way one launcher maker asks for it.
 */
public interface IBadgeHandler {
    void updateBadgeCount(int count);
}

/* Stand-in for the moments client library (not served by any registry): hears about new moments,
 * the unread count and changed comments. */
package io.rongcloud.moment.lib;

import io.rongcloud.moment.lib.model.CommentBean;

public interface IUpdateMomentObserver {
    void onMomentUpdate(String pbMomentList);

    void onUnReadMsgCountChanged(String time, int count);

    void onCommendsUpdate(CommentBean commentBean);
}

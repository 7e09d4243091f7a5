/* Stand-in for the IM SDK's UI kit (not served by any registry): a tap on a public service's menu item; true:
 * handled. */
package io.rong.imkit;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceMenuItem;

public interface IPublicServiceMenuClickListener {
    boolean onClick(Conversation.ConversationType conversationType, String targetId, PublicServiceMenuItem menu);
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): asked when "@" is typed in a group conversation;
 * true: the app picks the member. */
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}

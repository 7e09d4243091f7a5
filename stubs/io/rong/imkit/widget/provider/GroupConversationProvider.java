/* Stand-in for the IM SDK's UI kit (not served by any registry): the conversation-list content of a group: like a
 * private one, titled by the group's name, the summary of a message (not of a notification such as a recall, which
 * names its own people) headed by the sender's name. */
package io.rong.imkit.widget.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupConversationProvider extends PrivateConversationProvider {

    @Override
    public void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        String sender = data.getConversationSenderId();
        io.rong.imlib.model.MessageContent latest = data.getConversation().getLatestMessage();
        io.rong.imlib.MessageTag tag = latest != null ? latest.getClass().getAnnotation(io.rong.imlib.MessageTag.class) : null;
        boolean message = tag == null || (tag.flag() & io.rong.imlib.MessageTag.ISCOUNTED) != 0;
        if (sender != null && message && data.getConversationContent().length() > 0) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(sender);
            ((ViewHolder) view.getTag()).content.setText(TextUtils.concat(user != null ? user.getName() : sender, ": ",
                    data.getConversationContent()));
        }
    }

    @Override
    public String getTitle(String groupId) {
        Group group = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        return group != null && !TextUtils.isEmpty(group.getName()) ? group.getName() : groupId;
    }

    @Override
    public Uri getPortraitUri(String groupId) {
        Group group = RongUserInfoManager.getInstance().getGroupInfo(groupId);
        return group != null ? group.getPortraitUri() : null;
    }
}

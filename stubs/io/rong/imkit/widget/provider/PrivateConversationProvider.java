/* Stand-in for the IM SDK's UI kit (not served by any registry): the conversation-list content of a private
 * conversation (and of types without their own provider): title, time of the latest message and its summary. Names
 * and portraits come from the user info cache. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imlib.model.UserInfo;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    protected static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, group, false);
        ViewHolder h = new ViewHolder();
        h.title = (TextView) v.findViewById(R.id.rc_conversation_title);
        h.time = (TextView) v.findViewById(R.id.rc_conversation_time);
        h.content = (TextView) v.findViewById(R.id.rc_conversation_content);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder h = (ViewHolder) view.getTag();
        h.title.setText(data.getUIConversationTitle());
        h.time.setText(data.getUIConversationTime() > 0 ? TimeUtils.formatData(data.getUIConversationTime()) : "");
        h.content.setText(data.getConversationContent());
    }

    @Override
    public String getTitle(String targetId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : targetId;
    }

    @Override
    public Uri getPortraitUri(String targetId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(targetId);
        return user != null ? user.getPortraitUri() : null;
    }
}

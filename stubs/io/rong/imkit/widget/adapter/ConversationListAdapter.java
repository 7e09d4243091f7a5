/* Stand-in for the IM SDK's UI kit (not served by any registry): the rows of the conversation list: portrait with
 * the unread badge, and the content that the provider registered for the conversation type makes and fills. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ConversationListAdapter extends BaseAdapter<UIConversation> {

    public ConversationListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public View layout;
        public AsyncImageView leftImageView;
        public View leftUnReadView;
        public ImageView unReadMsgCountIcon;
        public TextView unReadMsgCount;
        public FrameLayout contentView;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, group, false);
        ViewHolder h = new ViewHolder();
        h.layout = v.findViewById(R.id.rc_item_conversation);
        h.leftImageView = (AsyncImageView) v.findViewById(R.id.rc_left);
        h.leftUnReadView = v.findViewById(R.id.rc_unread_view_left);
        h.unReadMsgCountIcon = (ImageView) v.findViewById(R.id.rc_unread_message_icon);
        h.unReadMsgCount = (TextView) v.findViewById(R.id.rc_unread_message);
        h.contentView = (FrameLayout) v.findViewById(R.id.rc_content);
        v.setTag(h);
        return v;
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        ViewHolder h = (ViewHolder) v.getTag();
        IContainerItemProvider.ConversationProvider<UIConversation> provider =
                RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
        View cv = h.contentView.getTag() == provider ? h.contentView.getChildAt(0) : null;
        if (cv == null) {
            h.contentView.removeAllViews();
            cv = provider.newView(mContext, h.contentView);
            h.contentView.addView(cv);
            h.contentView.setTag(provider);
        }
        provider.bindView(cv, position, data);
        h.layout.setBackgroundResource(data.isTop() ? R.color.rc_conversation_top_bg : android.R.color.transparent);
        h.leftImageView.setAvatar(data.getIconUrl());
        int count = data.getUnReadMessageCount();
        boolean counting = data.getUnReadType() == UIConversation.UnreadRemindType.REMIND_WITH_COUNTING;
        h.leftUnReadView.setVisibility(count > 0 && data.getUnReadType() != UIConversation.UnreadRemindType.NO_REMIND
                ? View.VISIBLE : View.GONE);
        h.unReadMsgCountIcon.setVisibility(View.VISIBLE);
        h.unReadMsgCount.setVisibility(counting ? View.VISIBLE : View.GONE);
        h.unReadMsgCount.setText(count > 99 ? "99+" : String.valueOf(count));
        setUnReadViewLayoutParams(h.leftUnReadView, data.getUnReadType());
    }

    /** Sizes the badge: a counter, or a dot when the count isn't shown. */
    protected void setUnReadViewLayoutParams(View view, UIConversation.UnreadRemindType type) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int size = (int) view.getResources().getDimension(type == UIConversation.UnreadRemindType.REMIND_WITH_COUNTING
                ? R.dimen.rc_unread_count_size : R.dimen.rc_unread_dot_size);
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    /** The row of that conversation, or -1. */
    public int findPosition(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getConversationType() == type && mList.get(i).getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }
}

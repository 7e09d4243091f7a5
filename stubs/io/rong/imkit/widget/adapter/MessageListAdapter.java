/* Stand-in for the IM SDK's UI kit (not served by any registry): the rows of the message list. A row has the time,
 * the portraits, the sender's name in groups, the send state and the content, which the provider registered for the
 * message type makes and fills. Taps go to the conversation listeners of RongContext first, then to the provider. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter<UIMessage> {
    /** Rows further apart than this get their own time label. */
    private static final long TIME_GAP = 3 * 60 * 1000;

    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);

        void onReadReceiptStateClick(Message message);
    }

    private OnItemHandlerListener handler;
    private boolean moreMode;

    public MessageListAdapter(Context context) {
        super(context);
    }

    public void setOnItemHandlerListener(OnItemHandlerListener handler) {
        this.handler = handler;
    }

    /** Whether the rows show check boxes (picking messages for the "more" actions). */
    public void setMoreMode(boolean moreMode) {
        this.moreMode = moreMode;
        for (UIMessage m : mList) {
            m.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isMoreMode() {
        return moreMode;
    }

    /** The row of the message with that id, or -1. */
    public int findPosition(int messageId) {
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    public static class ViewHolder {
        public TextView time;
        public CheckBox checkBox;
        public AsyncImageView leftIconView;
        public AsyncImageView rightIconView;
        public LinearLayout layout;
        public TextView nameView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView readReceipt;
        public FrameLayout contentView;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_message, group, false);
        ViewHolder h = new ViewHolder();
        h.time = (TextView) v.findViewById(R.id.rc_time);
        h.checkBox = (CheckBox) v.findViewById(R.id.rc_checkbox);
        h.leftIconView = (AsyncImageView) v.findViewById(R.id.rc_left);
        h.rightIconView = (AsyncImageView) v.findViewById(R.id.rc_right);
        h.layout = (LinearLayout) v.findViewById(R.id.rc_layout);
        h.nameView = (TextView) v.findViewById(R.id.rc_title);
        h.progressBar = (ProgressBar) v.findViewById(R.id.rc_progress);
        h.warning = (ImageView) v.findViewById(R.id.rc_warning);
        h.readReceipt = (TextView) v.findViewById(R.id.rc_read_receipt);
        h.contentView = (FrameLayout) v.findViewById(R.id.rc_content);
        v.setTag(h);
        return v;
    }

    @Override
    protected void bindView(View v, final int position, final UIMessage data) {
        final ViewHolder h = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        final MessageContent content = data.getContent();
        final IContainerItemProvider.MessageProvider<MessageContent> provider =
                RongContext.getInstance().getMessageTemplate(content.getClass());
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        View cv = h.contentView.getTag() == provider ? h.contentView.getChildAt(0) : null;
        if (cv == null) {
            h.contentView.removeAllViews();
            cv = provider.newView(mContext, h.contentView);
            h.contentView.addView(cv);
            h.contentView.setTag(provider);
        }
        provider.bindView(cv, position, content, data);

        long previous = position > 0 ? getItem(position - 1).getSentTime() : 0;
        h.time.setVisibility(data.getSentTime() - previous > TIME_GAP ? View.VISIBLE : View.GONE);
        h.time.setText(TimeUtils.formatTime(data.getSentTime()));
        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        boolean center = tag.centerInHorizontal();
        h.layout.setGravity(center ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        h.checkBox.setVisibility(moreMode && !center ? View.VISIBLE : View.GONE);
        h.checkBox.setChecked(data.isChecked());
        h.checkBox.setOnClickListener(c -> data.setChecked(h.checkBox.isChecked()));
        final UserInfo user = sender(message);
        h.leftIconView.setVisibility(!center && !sent && tag.showPortrait() ? View.VISIBLE : View.GONE);
        h.rightIconView.setVisibility(!center && sent && tag.showPortrait() ? View.VISIBLE : View.GONE);
        AsyncImageView portrait = sent ? h.rightIconView : h.leftIconView;
        portrait.setAvatar(user.getPortraitUri());
        portrait.setOnClickListener(p -> {
            RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
            RongIM.ConversationBehaviorListener b = RongContext.getInstance().getConversationBehaviorListener();
            if (l != null) {
                l.onUserPortraitClick(mContext, message.getConversationType(), user, message.getTargetId());
            } else if (b != null) {
                b.onUserPortraitClick(mContext, message.getConversationType(), user);
            }
        });
        portrait.setOnLongClickListener(p -> {
            RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
            return l != null && l.onUserPortraitLongClick(mContext, message.getConversationType(), user, message.getTargetId());
        });
        h.nameView.setVisibility(!center && !sent && message.getConversationType() == Conversation.ConversationType.GROUP
                ? View.VISIBLE : View.GONE);
        h.nameView.setText(user.getName());
        h.progressBar.setVisibility(!center && sent && tag.showProgress()
                && data.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        h.warning.setVisibility(!center && sent && tag.showWarning()
                && data.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        h.warning.setOnClickListener(w -> {
            if (handler != null) {
                handler.onWarningViewClick(position, message, w);
            }
        });
        boolean receipt = !center && sent && tag.showReadState() && message.getConversationType() == Conversation.ConversationType.PRIVATE
                && (data.getSentStatus() == Message.SentStatus.SENT || data.getSentStatus() == Message.SentStatus.READ);
        h.readReceipt.setVisibility(receipt ? View.VISIBLE : View.GONE);
        h.readReceipt.setText(data.getSentStatus() == Message.SentStatus.READ ? R.string.rc_read_receipt_status : R.string.rc_unread_receipt_status);
        h.readReceipt.setOnClickListener(r -> {
            if (handler != null) {
                handler.onReadReceiptStateClick(message);
            }
        });
        final View contentView = cv;
        cv.setOnClickListener(c -> {
            if (moreMode) {
                data.setChecked(!data.isChecked());
                h.checkBox.setChecked(data.isChecked());
                return;
            }
            RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
            RongIM.ConversationBehaviorListener b = RongContext.getInstance().getConversationBehaviorListener();
            boolean handled = l != null ? l.onMessageClick(mContext, contentView, message)
                    : b != null && b.onMessageClick(mContext, contentView, message);
            if (!handled) {
                provider.onItemClick(contentView, position, content, data);
            }
        });
        cv.setOnLongClickListener(c -> {
            if (moreMode) {
                return true;
            }
            RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
            RongIM.ConversationBehaviorListener b = RongContext.getInstance().getConversationBehaviorListener();
            boolean handled = l != null ? l.onMessageLongClick(mContext, contentView, message)
                    : b != null && b.onMessageLongClick(mContext, contentView, message);
            if (!handled) {
                provider.onItemLongClick(contentView, position, content, data);
            }
            return true;
        });
    }

    /** The sender as the user info cache, the message or at least the id names it; in groups by the group nickname. */
    private static UserInfo sender(Message message) {
        String id = message.getSenderUserId();
        UserInfo user = id != null ? RongUserInfoManager.getInstance().getUserInfo(id) : null;
        if (user == null) {
            user = message.getContent().getUserInfo();
        }
        if (user == null) {
            user = new UserInfo(id, id, null);
        }
        if (message.getConversationType() == Conversation.ConversationType.GROUP && id != null) {
            GroupUserInfo g = RongUserInfoManager.getInstance().getGroupUserInfo(message.getTargetId(), id);
            if (g != null && g.getNickname() != null && !g.getNickname().isEmpty()) {
                user = new UserInfo(id, g.getNickname(), user.getPortraitUri());
            }
        }
        return user;
    }
}

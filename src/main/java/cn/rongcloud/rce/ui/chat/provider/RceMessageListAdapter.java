package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.view.View;

import cn.rongcloud.rce.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The message list of the chat screen. In a group chat the messages the user sent also tell how
 * many members have not read them yet; a tap on that opens the read receipt detail.
 */
public class RceMessageListAdapter extends MessageListAdapter {
    private int memberCount;

    public RceMessageListAdapter(Context context) {
        super(context);
    }

    /**
     * The group's member count, the current user included.
     */
    public void setMemberCount(int count) {
        memberCount = count;
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        super.bindView(v, position, data);
        Message message = data.getMessage();
        boolean showReadState = RongContext.getInstance().getMessageProviderTag(data.getContent().getClass()).showReadState();
        if (memberCount <= 1 || !showReadState || message.getConversationType() != Conversation.ConversationType.GROUP
                || data.getMessageDirection() != Message.MessageDirection.SEND || data.getSentStatus() == Message.SentStatus.SENDING
                || data.getSentStatus() == Message.SentStatus.FAILED) {
            return;
        }
        // Everyone but the sender should read it, e.g. 5 members with 1 read receipt leave 3 unread.
        int read = message.getReadReceiptInfo() != null ? message.getReadReceiptInfo().getRespondUserIdList().size() : 0;
        int unread = memberCount - 1 - read;
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.readReceipt.setVisibility(View.VISIBLE);
        holder.readReceipt.setText(unread > 0 ? mContext.getString(R.string.rce_read_receipt_unread_count, unread)
                : mContext.getString(R.string.rce_read_receipt_all_read));
    }
}

/*
 * Shows a group notice as an ordinary text bubble. The inflated text layout is itself the
 * TextView; bindView picks the left or right bubble by message direction and fills it from
 * getContentSummary. The conversation-list summary builds the same text with the app-wide context,
 * read state is shown for these messages, and taps do nothing.
 */
package cn.rongcloud.rce.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.GroupNoticeMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 群公告消息: shown in a text bubble, headed by the "to all members" mark.
 */
@ProviderTag(messageContent = GroupNoticeMessage.class, showReadState = true)
public class GroupNoticeMessageItemProvider extends IContainerItemProvider.MessageProvider<GroupNoticeMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
    }

    @Override
    public void bindView(View v, int position, GroupNoticeMessage content, UIMessage message) {
        // The cast holds only while the root of rc_item_text_message is a TextView; a wrapped
        // layout would throw a ClassCastException here.
        TextView textView = (TextView) v;
        textView.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        textView.setText(getContentSummary(v.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(GroupNoticeMessage data) {
        return getContentSummary(RongContext.getInstance(), data);
    }

    @Override
    public Spannable getContentSummary(Context context, GroupNoticeMessage data) {
        // The localized "to all members" prefix is joined directly onto the notice text, with no
        // separator added.
        return new SpannableString(context.getString(R.string.rce_group_notice_all) + data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, GroupNoticeMessage content, UIMessage message) {
    }
}

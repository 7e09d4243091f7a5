/*
 * Renders TestMessage content as plain text. newView inflates the kit's text message layout,
 * bindView picks the bubble by direction and sets the text, and the summary repeats the text
 * unstyled.
 */
package cn.rongcloud.rce.ui.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.message.TestMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * 测试消息: its text in a plain bubble.
 */
@ProviderTag(messageContent = TestMessage.class)
public class TestMessageItemProvider extends IContainerItemProvider.MessageProvider<TestMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
    }

    @Override
    public void bindView(View v, int position, TestMessage content, UIMessage message) {
        // The cast needs the inflated layout's root to be a TextView.
        TextView textView = (TextView) v;
        // Sent messages take the right bubble and received ones the left.
        textView.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        textView.setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(TestMessage data) {
        // The conversation list shows the raw text with no formatting.
        return new SpannableString(data.getContent());
    }

    /**
     * Taps on the message do nothing.
     */
    @Override
    public void onItemClick(View view, int position, TestMessage content, UIMessage message) {
    }
}

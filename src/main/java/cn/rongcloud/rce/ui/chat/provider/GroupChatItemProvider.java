/*
 * Decorates the kit's group conversation row. After the base binding fills the summary, a red
 * mention mark is put in front of it.
 */
package cn.rongcloud.rce.ui.chat.provider;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.GroupConversationProvider;

/**
 * 会话列表中的群聊: while unread messages mention the user (by name or everyone), the summary is
 * headed by a red "someone mentioned me".
 */
@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupChatItemProvider extends GroupConversationProvider {

    @Override
    public void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        // The mark is added on every bind while the count is above zero. A row whose count is 0
        // keeps the base text.
        if (data.getConversation().getMentionedCount() > 0) {
            TextView content = ((ViewHolder) view.getTag()).content;
            String mark = view.getContext().getString(R.string.rce_conversation_mentioned_me);
            SpannableStringBuilder text = new SpannableStringBuilder(mark).append(content.getText());
            // The span covers only the mark's characters, from 0 to its length, so the summary
            // after it keeps its own color.
            text.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.rce_text_red)), 0, mark.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(text);
        }
    }
}

package cn.rongcloud.rce.ui.chat.provider;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.GroupConversationProvider;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;

/**
 * 会话列表中的群聊: while it has unread messages and its latest one mentions the user (by name or
 * everyone), the summary is headed by a red "someone mentioned me".
 */
@ConversationProviderTag(conversationType = "group", portraitPosition = 1)
public class GroupChatItemProvider extends GroupConversationProvider {

    @Override
    public void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        MessageContent latest = data.getConversation().getLatestMessage();
        MentionedInfo mentionedInfo = latest != null ? latest.getMentionedInfo() : null;
        if (data.getUnReadMessageCount() <= 0 || mentionedInfo == null) {
            return;
        }
        boolean mentionedMe = mentionedInfo.getType() == MentionedInfo.MentionedType.ALL
                || mentionedInfo.getMentionedUserIdList().contains(IMTask.IMKitApi.getCurrentUserId());
        if (mentionedMe) {
            TextView content = ((ViewHolder) view.getTag()).content;
            String mark = view.getContext().getString(R.string.rce_conversation_mentioned_me);
            SpannableStringBuilder text = new SpannableStringBuilder(mark).append(content.getText());
            text.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.rce_text_red)), 0, mark.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(text);
        }
    }
}

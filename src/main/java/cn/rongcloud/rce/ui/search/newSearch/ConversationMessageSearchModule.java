/*
 * Searches the messages of one given conversation, reusing the parent message search. The
 * constructor fills the parent's conversation type, id, context and title, and the title then
 * becomes this module's heading.
 */
package cn.rongcloud.rce.ui.search.newSearch;

import android.content.Context;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.searchx.SubSearchableModule;

import io.rong.imlib.model.Conversation;

/**
 * 搜索模块：搜索单个聊天中的消息
 */

public class ConversationMessageSearchModule extends MessageSearchModule implements
        SubSearchableModule<MessageSearchModule.MessageSearchResultWrapper> {

    /**
     * Stores the conversation type, id, context and title on the parent, so its search and item
     * clicks are scoped to this one conversation.
     */
    public ConversationMessageSearchModule(Context context, Conversation.ConversationType conversationType, String conversationId, String conversationTitle){
        setConversationType(conversationType);
        setConversationId(conversationId);
        setContext(context);
        setConversationTitle(conversationTitle);
    }

    @Override
    public String getTitle() {
        // Uses the conversation's own title instead of a fixed string, so the heading names the
        // chat being searched.
        return conversationTitle;
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getResources().getString(R.string.rce_tab_chat);
    }

}

/* Stand-in for the IM SDK's UI kit (not served by any registry): a conversation as the conversation list shows it. */
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    public enum UnreadRemindType {
        NO_REMIND, REMIND_ONLY, REMIND_WITH_COUNTING
    }

    private Conversation conversation;
    private String title;
    private Uri iconUrl;
    private Spannable content;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

    /** Takes the title and portrait from the provider of its type, the summary from its latest message's provider. */
    public static UIConversation obtain(Context context, Conversation conversation) {
        UIConversation c = new UIConversation();
        c.conversation = conversation;
        IContainerItemProvider.ConversationProvider<UIConversation> provider =
                RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName());
        c.title = conversation.getConversationTitle() != null ? conversation.getConversationTitle()
                : provider.getTitle(conversation.getTargetId());
        c.iconUrl = provider.getPortraitUri(conversation.getTargetId());
        MessageContent latest = conversation.getLatestMessage();
        if (latest != null) {
            c.content = RongContext.getInstance().getMessageTemplate(latest.getClass()).getContentSummary(context, latest);
        }
        return c;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public void setUIConversationTitle(String title) {
        this.title = title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Spannable getConversationContent() {
        return content != null ? content : new SpannableString("");
    }

    public Conversation.ConversationNotificationStatus getNotificationStatus() {
        return conversation.getNotificationStatus();
    }

    public boolean isTop() {
        return conversation.isTop();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public void setUnreadType(UnreadRemindType unreadType) {
        this.unreadType = unreadType;
    }
}

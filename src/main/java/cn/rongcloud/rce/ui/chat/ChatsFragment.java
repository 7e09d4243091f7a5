/*
 * Configures the kit's conversation list for five conversation types and supplies the custom list
 * adapter. Each refresh also reads the conversations of those same types and sums the unread
 * messages of the ones set to notify. Every registered listener is told only when that sum differs
 * from the last one told.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.net.Uri;

import cn.rongcloud.rce.ui.chat.provider.RceChatsListAdapter;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表: the private, group, public service and system conversations. Each time the list is read
 * again the listeners learn the unread count of the conversations that notify (muted ones are not
 * counted), when it changed.
 */
public class ChatsFragment extends ConversationListFragment {
    /**
     * Shared by init, which lists the types in the address, and refresh, which counts unread
     * messages over them.
     */
    private static final Conversation.ConversationType[] TYPES = {Conversation.ConversationType.PRIVATE,
            Conversation.ConversationType.GROUP, Conversation.ConversationType.PUBLIC_SERVICE,
            Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.SYSTEM};

    private final List<IUnreadMessageListener> unreadMessageListeners = new ArrayList<>();
    /**
     * Starts at -1, below any real sum, so the first successful count, even 0, is always reported.
     */
    private int unreadCount = -1;

    public interface IUnreadMessageListener {
        void onCountChanged(int count);
    }

    /**
     * Names the conversation types the list shows, as the kit's list address does.
     */
    public void init(Context context) {
        // The address uses the application's package name as its host.
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist");
        for (Conversation.ConversationType type : TYPES) {
            // Each type goes in as a query parameter set to false. The kit reads that as listing
            // the type's conversations one by one instead of folding them into one entry.
            builder.appendQueryParameter(type.getName(), "false");
        }
        setUri(builder.build());
    }

    public void addUnreadMessageListener(IUnreadMessageListener listener) {
        // Listeners are kept for the fragment's life. They hear only of the next change, not the
        // current count.
        unreadMessageListeners.add(listener);
    }

    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new RceChatsListAdapter(context);
    }

    @Override
    public void refresh() {
        super.refresh();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                int count = 0;
                for (Conversation conversation : conversations) {
                    if (conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
                        count += conversation.getUnreadMessageCount();
                    }
                }
                if (count != unreadCount) {
                    unreadCount = count;
                    for (IUnreadMessageListener listener : unreadMessageListeners) {
                        listener.onCountChanged(count);
                    }
                }
            }

            // A failed read keeps the last count and tells no one.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, TYPES);
    }
}

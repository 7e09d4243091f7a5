/* Stand-in for the IM SDK's UI kit (not served by any registry): the long-click menu of messages: copy, delete and
 * recall, plus what the app adds. */
package io.rong.imkit;

import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongMessageItemLongClickActionManager {
    private static final RongMessageItemLongClickActionManager INSTANCE = new RongMessageItemLongClickActionManager();
    private final List<MessageItemLongClickAction> actions = new CopyOnWriteArrayList<>();

    private RongMessageItemLongClickActionManager() {
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_copy)
                .showFilter(m -> m.getContent() instanceof TextMessage)
                .actionListener((context, m) -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(((TextMessage) m.getContent()).getContent());
                    return true;
                }).build());
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_delete)
                .actionListener((context, m) -> {
                    RongIM.getInstance().deleteMessages(new int[]{m.getMessageId()}, null);
                    return true;
                }).build());
        actions.add(new MessageItemLongClickAction.Builder().titleResId(R.string.rc_dialog_item_message_recall)
                .showFilter(m -> m.getMessageDirection() == Message.MessageDirection.SEND
                        && m.getSentStatus() == Message.SentStatus.SENT && m.getUId() != null)
                .actionListener((context, m) -> {
                    RongIM.getInstance().recallMessage(m.getMessage(), null);
                    return true;
                }).build());
    }

    public static RongMessageItemLongClickActionManager getInstance() {
        return INSTANCE;
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        actions.add(action);
    }

    /** Puts the action at that place of the menu (the end when the menu is shorter). */
    public void addMessageItemLongClickAction(MessageItemLongClickAction action, int index) {
        actions.add(Math.min(Math.max(index, 0), actions.size()), action);
    }

    public void removeMessageItemLongClickAction(MessageItemLongClickAction action) {
        actions.remove(action);
    }

    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return actions;
    }

    /** The actions whose filter accepts the message. */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> list = new ArrayList<>();
        for (MessageItemLongClickAction a : actions) {
            if (a.filter(message)) {
                list.add(a);
            }
        }
        return list;
    }
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): the providers that make and fill the rows of the
 * message list (one per message type, named by @ProviderTag) and of the conversation list (one per conversation
 * type, @ConversationProviderTag). */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<MessageContent> {
        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The text the conversation list shows for a message of this type. */
        public abstract Spannable getContentSummary(T data);

        public Spannable getContentSummary(Context context, T data) {
            return getContentSummary(data);
        }

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        /** Offers the long-click actions that apply to the message (RongMessageItemLongClickActionManager). */
        public void onItemLongClick(final View view, int position, T content, final UIMessage message) {
            final List<MessageItemLongClickAction> actions =
                    RongMessageItemLongClickActionManager.getInstance().getMessageItemLongClickActions(message);
            if (actions.isEmpty()) {
                return;
            }
            String[] titles = new String[actions.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = actions.get(i).getTitle(view.getContext());
            }
            OptionsPopupDialog.newInstance(view.getContext(), titles).setOptionsPopupDialogListener(
                    which -> actions.get(which).listener.onMessageItemLongClick(view.getContext(), message)).show();
        }
    }

    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        void bindView(View view, int position, T data);

        String getTitle(String targetId);

        Uri getPortraitUri(String targetId);
    }
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): one entry of a message's long-click menu. */
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

public class MessageItemLongClickAction {
    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    public interface Filter {
        /** Whether the action applies to the message. */
        boolean filter(UIMessage message);
    }

    final MessageItemLongClickListener listener;
    private final Filter filter;
    private final int titleResId;
    private final String title;

    private MessageItemLongClickAction(Builder b) {
        listener = b.listener;
        filter = b.filter;
        titleResId = b.titleResId;
        title = b.title;
    }

    public String getTitle(Context context) {
        return title != null ? title : context.getString(titleResId);
    }

    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public static class Builder {
        private MessageItemLongClickListener listener;
        private Filter filter;
        private int titleResId;
        private String title;

        public Builder titleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}

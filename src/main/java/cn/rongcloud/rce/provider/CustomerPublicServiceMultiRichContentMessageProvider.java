/*
 * Customizes multi-item public-service messages, which are shown centered without a portrait.
 * bindView lets the parent bind first and then attaches item click and long-click listeners to the
 * parent's list. Each list row is routed to the shared PublicServiceItemActionUtil helpers, while
 * the whole-message click handlers act on the first item. Row positions are offset by one, so list
 * row p maps to item p + 1 and item 0 goes through the message-level handlers.
 */
package cn.rongcloud.rce.provider;

import android.view.View;
import android.widget.AdapterView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider;
import io.rong.imlib.model.Message;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

import java.util.ArrayList;

@ProviderTag(
        messageContent = PublicServiceMultiRichContentMessage.class,
        showPortrait = false,
        centerInHorizontal = true,
        showSummaryWithName = false
)
public class CustomerPublicServiceMultiRichContentMessageProvider extends PublicServiceMultiRichContentMessageProvider {

    @Override
    public void bindView(final View v, int position, final PublicServiceMultiRichContentMessage content, final UIMessage uiMessage) {
        // The parent binding runs first because it sets up the ViewHolder tag and the list used
        // below.
        super.bindView(v, position, content, uiMessage);
        PublicServiceMultiRichContentMessageProvider.ViewHolder holder = (ViewHolder) v.getTag();
        final ArrayList<RichContentItem> msgList = content.getMessages();
        // Listeners are attached only when the message has at least one item.
        if (msgList != null && msgList.size() != 0) {
            holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                    Message message = uiMessage.getMessage();
                    // Row 0 resolves to item 1, row 1 to item 2, and so on.
                    RichContentItem newItem = msgList.get(postion + 1);
                    PublicServiceItemActionUtil.startPublicServiceMessageItemView(v, message, newItem);
                }
            });
            holder.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int postion, long id) {
                    RichContentItem newItem = msgList.get(postion + 1);
                    PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, uiMessage, newItem);
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        // An empty item list ends the tap with no action; the list itself is read without a null
        // check.
        if (content.getMessages().size() == 0) {
            return;
        }
        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, message.getMessage(), content.getMessages().get(0));
    }

    @Override
    public void onItemLongClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        if (content.getMessages().size() == 0) {
            return;
        }
        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, message, content.getMessages().get(0));
    }
}

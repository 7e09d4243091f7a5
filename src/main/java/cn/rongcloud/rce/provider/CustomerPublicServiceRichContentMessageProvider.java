/*
 * Customizes single-item public-service message bubbles, which are shown centered without a
 * portrait. After the parent binds the view, the time field is hidden. A tap or a long press
 * forwards the message's one rich item to the shared PublicServiceItemActionUtil helpers.
 */
package cn.rongcloud.rce.provider;

import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider;
import io.rong.message.PublicServiceRichContentMessage;

@ProviderTag(
        messageContent = PublicServiceRichContentMessage.class,
        showPortrait = false,
        centerInHorizontal = true,
        showSummaryWithName = false
)
public class CustomerPublicServiceRichContentMessageProvider extends PublicServiceRichContentMessageProvider {

    @Override
    public void bindView(View v, int position, PublicServiceRichContentMessage content, UIMessage message) {
        // The parent fills the holder first, then the time view is hidden on top of that result.
        super.bindView(v, position, content, message);
        PublicServiceRichContentMessageProvider.ViewHolder holder = (PublicServiceRichContentMessageProvider.ViewHolder) v.getTag();
        holder.time.setVisibility(View.GONE);
    }

    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        // A message without a rich item ignores the tap.
        if (content.getMessage() == null) {
            return;
        }
        PublicServiceItemActionUtil.startPublicServiceMessageItemView(view, message.getMessage(), content.getMessage());
    }

    public void onItemLongClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        // This is the same guard as in the tap handler, so a long press on a message without an
        // item does nothing.
        if (content.getMessage() == null) {
            return;
        }
        PublicServiceItemActionUtil.onPublicServiceMessageItemLongClick(view, message, content.getMessage());
    }

}

/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a public service's article (title, time,
 * picture, digest); a tap opens it. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.TimeUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceRichContentMessage.class, showPortrait = false, centerInHorizontal = true)
public class PublicServiceRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceRichContentMessage> {

    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public AsyncImageView img;
        public TextView description;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, group, false);
        ViewHolder h = new ViewHolder();
        h.title = (TextView) v.findViewById(R.id.rc_title);
        h.time = (TextView) v.findViewById(R.id.rc_time);
        h.img = (AsyncImageView) v.findViewById(R.id.rc_img);
        h.description = (TextView) v.findViewById(R.id.rc_content);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View v, int position, PublicServiceRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        RichContentItem item = content.getMessage();
        h.time.setVisibility(View.VISIBLE);
        h.time.setText(TimeUtils.formatData(message.getSentTime()));
        h.title.setText(item != null ? item.getTitle() : null);
        h.description.setText(item != null ? item.getDigest() : null);
        h.img.setResource(item != null && item.getImageUrl() != null ? Uri.parse(item.getImageUrl()) : null);
    }

    @Override
    public Spannable getContentSummary(PublicServiceRichContentMessage data) {
        return new SpannableString(data.getMessage() != null ? data.getMessage().getTitle() : "");
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceRichContentMessage content, UIMessage message) {
        if (content.getMessage() != null) {
            RichContentMessageItemProvider.open(view.getContext(), content.getMessage().getUrl());
        }
    }
}

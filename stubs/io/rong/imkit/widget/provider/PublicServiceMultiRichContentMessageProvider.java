/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a public service's several articles: the
 * first with its picture, the others as rows of a list below it. A tap opens the first; a row opens its own. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.RichContentItem;

@ProviderTag(messageContent = PublicServiceMultiRichContentMessage.class, showPortrait = false, centerInHorizontal = true)
public class PublicServiceMultiRichContentMessageProvider extends IContainerItemProvider.MessageProvider<PublicServiceMultiRichContentMessage> {

    public static class ViewHolder {
        public AsyncImageView img;
        public TextView title;
        public ListView lv;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_multi_rich_content_message, group, false);
        ViewHolder h = new ViewHolder();
        h.img = (AsyncImageView) v.findViewById(R.id.rc_img);
        h.title = (TextView) v.findViewById(R.id.rc_title);
        h.lv = (ListView) v.findViewById(R.id.rc_list);
        v.setTag(h);
        return v;
    }

    @Override
    public void bindView(View v, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        ViewHolder h = (ViewHolder) v.getTag();
        final List<RichContentItem> items = content.getMessages() != null ? content.getMessages() : new ArrayList<RichContentItem>();
        RichContentItem first = items.isEmpty() ? null : items.get(0);
        h.title.setText(first != null ? first.getTitle() : null);
        h.img.setResource(first != null && first.getImageUrl() != null ? Uri.parse(first.getImageUrl()) : null);
        List<String> rest = new ArrayList<>();
        for (int i = 1; i < items.size(); i++) {
            rest.add(items.get(i).getTitle());
        }
        h.lv.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1, rest));
        h.lv.setOnItemClickListener((parent, row, i, id) -> RichContentMessageItemProvider.open(row.getContext(), items.get(i + 1).getUrl()));
        // The list sits in a row of another list: it is as high as all its rows.
        int height = 0;
        for (int i = 0; i < rest.size(); i++) {
            View row = h.lv.getAdapter().getView(i, null, h.lv);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        h.lv.getLayoutParams().height = height;
    }

    @Override
    public Spannable getContentSummary(PublicServiceMultiRichContentMessage data) {
        List<RichContentItem> items = data.getMessages();
        return new SpannableString(items != null && !items.isEmpty() ? items.get(0).getTitle() : "");
    }

    @Override
    public void onItemClick(View view, int position, PublicServiceMultiRichContentMessage content, UIMessage message) {
        if (content.getMessages() != null && !content.getMessages().isEmpty()) {
            RichContentMessageItemProvider.open(view.getContext(), content.getMessages().get(0).getUrl());
        }
    }
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a link message (title, text, picture); a tap
 * opens its address in the web view. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.RichContentMessage;

@ProviderTag(messageContent = RichContentMessage.class, showReadState = true)
public class RichContentMessageItemProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, group, false);
    }

    @Override
    public void bindView(View v, int position, RichContentMessage content, UIMessage message) {
        ((TextView) v.findViewById(R.id.rc_title)).setText(content.getTitle());
        ((TextView) v.findViewById(R.id.rc_content)).setText(content.getContent());
        ((AsyncImageView) v.findViewById(R.id.rc_img)).setResource(content.getImgUrl() != null ? Uri.parse(content.getImgUrl()) : null);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_rich_text) + data.getTitle());
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        open(view.getContext(), content.getUrl());
    }

    static void open(Context context, String url) {
        if (url != null) {
            context.startActivity(new Intent("io.rong.imkit.intent.action.webview").setPackage(context.getPackageName())
                    .putExtra("url", url));
        }
    }
}

/* Stand-in for the IM SDK's UI kit (not served by any registry): shows a text message in a bubble; its links go to
 * the conversation listener, else to the web view action. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_text_message, group, false);
    }

    @Override
    public void bindView(View v, int position, TextMessage content, final UIMessage message) {
        final TextView text = (TextView) v;
        text.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        SpannableString s = new SpannableString(AndroidEmoji.ensure(content.getContent()));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        text.setText(s);
        boolean links = s.getSpans(0, s.length(), URLSpan.class).length > 0;
        text.setMovementMethod(!links ? null : new LinkTextViewMovementMethod(link -> {
            Context context = text.getContext();
            RongIM.ConversationClickListener l = RongContext.getInstance().getConversationClickListener();
            RongIM.ConversationBehaviorListener b = RongContext.getInstance().getConversationBehaviorListener();
            if (l != null ? l.onMessageLinkClick(context, link, message.getMessage()) : b != null && b.onMessageLinkClick(context, link)) {
                return true;
            }
            context.startActivity(new Intent("io.rong.imkit.intent.action.webview").setPackage(context.getPackageName())
                    .putExtra("url", link));
            return true;
        }));
        // A movement method makes the view take taps: the row's own listeners stay on it.
        text.setFocusable(false);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(AndroidEmoji.ensure(data.getContent()));
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}

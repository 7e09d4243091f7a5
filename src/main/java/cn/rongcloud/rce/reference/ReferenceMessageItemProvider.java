/*
 * Draws a reply as one bubble with two text views: the quoted message's one-line summary above,
 * and the reply text below with emoji rendered. newView stores both views in a holder tag that
 * bindView reads back, so they must keep the layout ids used here. The conversation-list summary
 * shows only the reply text. A tap acts only when the quote is a link message.
 */
package cn.rongcloud.rce.reference;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import com.calsalia.modulebase.router.ARouterManageUtil;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

/**
 * 引用消息: the reply in a bubble, the quote in grey above it. A tap on a quoted link opens it.
 */
@ProviderTag(messageContent = ReferenceMessage.class, showReadState = true)
public class ReferenceMessageItemProvider extends IContainerItemProvider.MessageProvider<ReferenceMessage> {

    private static class ViewHolder {
        TextView quote;
        TextView content;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rce_item_reference_message, group, false);
        ViewHolder holder = new ViewHolder();
        holder.quote = (TextView) view.findViewById(R.id.rce_reference_text);
        holder.content = (TextView) view.findViewById(R.id.rce_reference_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, ReferenceMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The bubble side follows the direction, right for sent and left for received, and is set
        // on the whole row rather than on either text view.
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        holder.quote.setText(content.getReferSummary(v.getContext()));
        holder.content.setText(AndroidEmoji.ensure(content.getEditSendText()));
    }

    @Override
    public Spannable getContentSummary(ReferenceMessage data) {
        return new SpannableString(AndroidEmoji.ensure(data.getEditSendText()));
    }

    @Override
    public void onItemClick(View view, int position, ReferenceMessage content, UIMessage message) {
        if (content.getReferMsg() instanceof RichContentMessage) {
            // Opens the quoted link's URL in the in-app web screen; taps on any other quoted type
            // are ignored.
            ARouterManageUtil.startWebActivity(view.getContext(), true, ((RichContentMessage) content.getReferMsg()).getUrl());
        }
    }
}

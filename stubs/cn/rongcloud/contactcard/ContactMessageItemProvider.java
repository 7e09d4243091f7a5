/* Stand-in for the contact-card library (not served by any registry): shows a contact card in the chat (the
 * person's portrait and name, on the kit's link-message layout); a tap is handed to the app's card click listener. */
package cn.rongcloud.contactcard;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.R;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = ContactMessage.class, showReadState = true)
public class ContactMessageItemProvider extends IContainerItemProvider.MessageProvider<ContactMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message, group, false);
    }

    @Override
    public void bindView(View v, int position, ContactMessage content, UIMessage message) {
        ((TextView) v.findViewById(R.id.rc_title)).setText(content.getName());
        ((TextView) v.findViewById(R.id.rc_content)).setText("个人名片");
        String portrait = content.getImgUrl();
        ((AsyncImageView) v.findViewById(R.id.rc_img)).setResource(TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }

    @Override
    public Spannable getContentSummary(ContactMessage data) {
        return new SpannableString("[个人名片]" + data.getName());
    }

    @Override
    public void onItemClick(View view, int position, ContactMessage content, UIMessage message) {
        IContactCardClickListener listener = ContactCardExtensionModule.getClickListener();
        if (listener != null) {
            listener.onContactCardClick(view, content);
        }
    }
}

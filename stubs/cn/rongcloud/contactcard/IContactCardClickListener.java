/* Stand-in for the contact-card library (not served by any registry): told when a card in a chat is tapped. */
package cn.rongcloud.contactcard;

import android.view.View;

import cn.rongcloud.contactcard.message.ContactMessage;

public interface IContactCardClickListener {
    void onContactCardClick(View v, ContactMessage contactMessage);
}

/* Stand-in for the contact-card library (not served by any registry): the chat panel's card entry. It opens the
 * app's contact picker; the picked user (looked up again through the app's user source, as is the sender) is
 * sent into the conversation as a ContactMessage. */
package cn.rongcloud.contactcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ContactCardPlugin implements IPluginModule {
    private static final int REQUEST_CONTACT = 55;
    private String targetId;
    private Conversation.ConversationType conversationType;

    private interface Found {
        void on(UserInfo user);
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ic_plugin_contact_card);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_contact_card);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        targetId = extension.getTargetId();
        conversationType = extension.getConversationType();
        IContactCardSelectListProvider picker = ContactCardExtensionModule.getSelectListProvider();
        if (picker != null) {
            picker.onContactPluginClick(REQUEST_CONTACT, currentFragment, extension, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInfo picked = resultCode == Activity.RESULT_OK ? picked(data) : null;
        if (picked == null || targetId == null) {
            return;
        }
        final String target = targetId;
        final Conversation.ConversationType type = conversationType;
        final String selfId = RongIM.getInstance().getCurrentUserId();
        lookUp(picked, card -> lookUp(new UserInfo(selfId, null, null), me -> {
            ContactMessage message = ContactMessage.obtain(card.getUserId(), card.getName(), portrait(card), selfId, me.getName(), null);
            RongIM.getInstance().sendMessage(Message.obtain(target, type, message), null, null, (IRongCallback.ISendMessageCallback) null);
        }));
    }

    /** The UserInfo extra of the picker's result. */
    private static UserInfo picked(Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(UserInfo.class.getClassLoader());
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof UserInfo) {
                return (UserInfo) value;
            }
        }
        return null;
    }

    /** The user as the app's user source knows it now, else as known. */
    private static void lookUp(final UserInfo known, final Found found) {
        IContactCardInfoProvider source = ContactCardExtensionModule.getInfoProvider();
        if (source == null) {
            found.on(known);
            return;
        }
        source.getContactAppointedInfoProvider(known.getUserId(), known.getName(), portrait(known),
                list -> found.on(list != null && !list.isEmpty() && list.get(0) != null ? list.get(0) : known));
    }

    private static String portrait(UserInfo user) {
        return user.getPortraitUri() != null ? user.getPortraitUri().toString() : null;
    }
}

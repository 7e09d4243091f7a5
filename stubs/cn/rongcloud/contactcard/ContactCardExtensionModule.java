/* Stand-in for the contact-card library (not served by any registry): the chat extension of contact cards. It
 * keeps the app's picker, user source and card click listener, registers the card message type and its view; the
 * card plugin is on the board through the app's extension module. */
package cn.rongcloud.contactcard;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.contactcard.message.ContactMessage;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ContactCardExtensionModule implements IExtensionModule {
    private static IContactCardSelectListProvider selectListProvider;
    private static IContactCardInfoProvider infoProvider;
    private static IContactCardClickListener clickListener;

    public ContactCardExtensionModule(IContactCardSelectListProvider selectListProvider, IContactCardInfoProvider infoProvider,
                                      IContactCardClickListener clickListener) {
        ContactCardExtensionModule.selectListProvider = selectListProvider;
        ContactCardExtensionModule.infoProvider = infoProvider;
        ContactCardExtensionModule.clickListener = clickListener;
    }

    @Override
    public void onInit(String appKey) {
        RongIMClient.registerMessageType(ContactMessage.class);
        RongIM.registerMessageTemplate(new ContactMessageItemProvider());
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // The app's own extension module (RceExtensionModule) puts the card plugin on the board.
        return new ArrayList<>();
    }

    static IContactCardSelectListProvider getSelectListProvider() {
        return selectListProvider;
    }

    static IContactCardInfoProvider getInfoProvider() {
        return infoProvider;
    }

    /** For the card's message view: the app's listener of taps on a card. */
    static IContactCardClickListener getClickListener() {
        return clickListener;
    }
}

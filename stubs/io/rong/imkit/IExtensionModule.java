/* Stand-in for the IM SDK's UI kit (not served by any registry): a module that adds plugins and emoticon tabs to
 * the input bar and follows the IM connection. Registered with RongExtensionManager. A module implements what it
 * needs; the rest does nothing. */
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface IExtensionModule {
    default void onInit(String appKey) {
    }

    default void onConnect(String token) {
    }

    default void onAttachedToExtension(RongExtension extension) {
    }

    default void onDetachedFromExtension() {
    }

    default void onReceivedMessage(Message message) {
    }

    default List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return null;
    }

    default List<IEmoticonTab> getEmoticonTabs() {
        return null;
    }

    default void onDisconnect() {
    }
}

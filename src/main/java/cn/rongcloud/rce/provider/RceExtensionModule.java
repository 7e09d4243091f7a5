/*
 * Supplies the input-area plugins for a conversation. At init it also tries to start the sight
 * extension module alongside the default one. Every conversation gets image, sight, file and
 * contact-card plugins, in that order. Group and private chats also get chat history and meeting,
 * plus red packet when ApiGetUtil.getRedAvailability() returns true.
 */
package cn.rongcloud.rce.provider;

import cn.rongcloud.contactcard.ContactCardPlugin;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.provider.plugin.ChatHistoryPlugin;
import cn.rongcloud.rce.provider.plugin.MeetingPlugin;
import cn.rongcloud.rce.provider.plugin.RedPacketPlugin;

import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.sight.SightPlugin;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class RceExtensionModule extends DefaultExtensionModule {
    private static final String TAG = "RceExtensionModule";
    /**
     * Stays null until onInit loads it, and remains null when loading fails.
     */
    private IExtensionModule sightExtensionModule = null;

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
        // Loading by class name through reflection lets init continue when the class is absent.
        // Any failure in lookup, construction or the module's onInit is caught and only logged.
        try {
            Class<?> cSight = Class.forName("io.rong.sight.SightExtensionModule");
            Constructor<?> cons = cSight.getConstructor();
            sightExtensionModule = (IExtensionModule) cons.newInstance();
            sightExtensionModule.onInit(appKey);
        } catch (Exception e) {
            RceLog.i(TAG, "Can't find sight module");
        }

    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // A new list and new plugin instances are built on every call, and the list order follows
        // the add order below.
        List<IPluginModule> pluginModules = new ArrayList<>();
        IPluginModule imagePlugin = new ImagePlugin();
        IPluginModule sightPlugin = new SightPlugin();
        IPluginModule filePlugin = new FilePlugin();
        IPluginModule contactCard = new ContactCardPlugin();
        IPluginModule meetingPlugin = new MeetingPlugin();
        IPluginModule redPacketPlugin = new RedPacketPlugin();
        IPluginModule chatHistory = new ChatHistoryPlugin();

        pluginModules.add(imagePlugin);
        pluginModules.add(sightPlugin);
        pluginModules.add(filePlugin);
        pluginModules.add(contactCard);

        // Chat history, meeting and red packet are offered only in group and private chats.
        if (conversationType == Conversation.ConversationType.GROUP || conversationType == Conversation.ConversationType.PRIVATE) {
            pluginModules.add(chatHistory);
            pluginModules.add(meetingPlugin);
            // The red packet flag is read again on every call, so its current value decides each
            // conversation's plugin list.
            if (ApiGetUtil.getRedAvailability()) {
                pluginModules.add(redPacketPlugin);
            }
        }
        return pluginModules;
    }
}

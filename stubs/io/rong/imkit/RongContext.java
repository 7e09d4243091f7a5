/* Stand-in for the IM SDK's UI kit (not served by any registry): the kit's context (the application's, for
 * resources and toasts), its event bus, the listeners of the conversation screens and the registered message and
 * conversation providers. */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imkit.widget.provider.GroupConversationProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imkit.widget.provider.PublicServiceMultiRichContentMessageProvider;
import io.rong.imkit.widget.provider.PublicServiceRichContentMessageProvider;
import io.rong.imkit.widget.provider.RecallMessageItemProvider;
import io.rong.imkit.widget.provider.RichContentMessageItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.UnknownMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.model.MessageContent;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    static RongIM.ConversationClickListener conversationClickListener;
    static RongIM.ConversationBehaviorListener conversationBehaviorListener;
    static RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private static IPublicServiceMenuClickListener publicServiceMenuClickListener;
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new ConcurrentHashMap<>();
    private static final Map<String, IContainerItemProvider.ConversationProvider<UIConversation>> conversationTemplates =
            new ConcurrentHashMap<>();
    private static final UnknownMessageItemProvider UNKNOWN = new UnknownMessageItemProvider();
    private static final PrivateConversationProvider DEFAULT_CONVERSATION = new PrivateConversationProvider();

    private RongContext(Context base) {
        super(base);
    }

    /** Keeps the application context and adds the built-in providers the app hasn't replaced. */
    static void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context.getApplicationContext());
        }
        IContainerItemProvider.MessageProvider<?>[] builtIn = {new TextMessageItemProvider(), new ImageMessageItemProvider(),
                new FileMessageItemProvider(), new VoiceMessageItemProvider(), new RichContentMessageItemProvider(),
                new RecallMessageItemProvider(), new PublicServiceRichContentMessageProvider(),
                new PublicServiceMultiRichContentMessageProvider()};
        for (IContainerItemProvider.MessageProvider<?> p : builtIn) {
            messageTemplates.putIfAbsent(p.getClass().getAnnotation(ProviderTag.class).messageContent(), p);
        }
        conversationTemplates.putIfAbsent("group", new GroupConversationProvider());
    }

    public static RongContext getInstance() {
        return instance;
    }

    static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        messageTemplates.put(tag.messageContent(), provider);
    }

    static void registerConversationTemplate(IContainerItemProvider.ConversationProvider<UIConversation> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ConversationProviderTag");
        }
        conversationTemplates.put(tag.conversationType(), provider);
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    /** The provider of that message type (of its nearest registered supertype), else the one for unknown messages. */
    @SuppressWarnings("unchecked")
    public IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider<?> p = messageTemplates.get(c);
            if (p != null) {
                return (IContainerItemProvider.MessageProvider<MessageContent>) p;
            }
        }
        return UNKNOWN;
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        return getMessageTemplate(type).getClass().getAnnotation(ProviderTag.class);
    }

    /** The provider of that conversation type ("private", "group", ...); the private one for types without their own. */
    public IContainerItemProvider.ConversationProvider<UIConversation> getConversationTemplate(String type) {
        IContainerItemProvider.ConversationProvider<UIConversation> p = conversationTemplates.get(type);
        return p != null ? p : DEFAULT_CONVERSATION;
    }

    public ConversationProviderTag getConversationProviderTag(String type) {
        ConversationProviderTag tag = getConversationTemplate(type).getClass().getAnnotation(ConversationProviderTag.class);
        return tag != null ? tag : PrivateConversationProvider.class.getAnnotation(ConversationProviderTag.class);
    }

    public GroupUserInfo getGroupUserInfoFromCache(String groupId, String userId) {
        return RongUserInfoManager.getInstance().getGroupUserInfoFromCache(groupId, userId);
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public IPublicServiceMenuClickListener getPublicServiceMenuClickListener() {
        return publicServiceMenuClickListener;
    }

    public void setPublicServiceMenuClickListener(IPublicServiceMenuClickListener listener) {
        publicServiceMenuClickListener = listener;
    }
}

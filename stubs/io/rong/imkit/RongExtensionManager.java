/* Stand-in for the IM SDK's UI kit (not served by any registry): the registered extension modules of the input bar
 * (the default one at start). */
package io.rong.imkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Message;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();
    private final List<IExtensionModule> modules = new CopyOnWriteArrayList<>();
    private String appKey;

    private RongExtensionManager() {
    }

    public static RongExtensionManager getInstance() {
        return INSTANCE;
    }

    /** Registers the default module unless one is there. */
    static void init(String appKey) {
        INSTANCE.appKey = appKey;
        for (IExtensionModule m : INSTANCE.modules) {
            if (m instanceof DefaultExtensionModule) {
                return;
            }
        }
        INSTANCE.registerExtensionModule(new DefaultExtensionModule());
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
            module.onInit(appKey);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    public List<IExtensionModule> getExtensionModules() {
        return modules;
    }

    void onConnect(String token) {
        for (IExtensionModule m : modules) {
            m.onConnect(token);
        }
    }

    void onDisconnect() {
        for (IExtensionModule m : modules) {
            m.onDisconnect();
        }
    }

    void onReceivedMessage(Message message) {
        for (IExtensionModule m : modules) {
            m.onReceivedMessage(message);
        }
    }
}

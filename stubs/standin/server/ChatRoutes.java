/* Stand-in server (see StandInServer): the messages area's app configuration (chat.json): the front-end
 * configuration of one platform (android, ios, web), whose shortcut menu entries the messages tab shows. */
package standin.server;

import com.google.gson.JsonObject;

final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("chat.json");
        s.route("GET", "/longchat/app/v1/appmanage/anon/getFrontendConfig/([^/]+)", req -> {
            synchronized (s.data) {
                JsonObject config = s.data.getAsJsonObject("frontend_config").getAsJsonObject(req.group(1));
                return config == null ? ShellRoutes.reply("404", "没有该端的配置", null)
                        : ShellRoutes.reply("0", "", config.deepCopy());
            }
        });
    }
}

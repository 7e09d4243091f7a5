/* Stand-in server (see StandInServer): the app server's public service routes (api/public_services/...): the accounts of data.public_services with their menus. */
package standin.server;

import com.google.gson.JsonObject;

final class PublicServiceRoutes {
    private PublicServiceRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("GET", "/api/public_services/([^/]+)", req -> {
            req.user();
            synchronized (s.data) {
                JsonObject service = RceApi.found(RceApi.byId(s, "public_services", req.group(1)), RceApi.INVALID_PARAMETER,
                        "no such public service");
                return RceApi.ok(service.deepCopy());
            }
        });
    }
}

/* Stand-in server (see StandInServer): the app server's configuration routes: the feature configuration (web addresses made absolute for the host the request reached), the app's versions and file uploads. */
package standin.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ConfigRoutes {
    private ConfigRoutes() {
    }

    static void register(final StandInServer s) {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        s.route("GET", "/api/config/features", req -> {
            JsonObject config;
            synchronized (s.data) {
                config = s.data.getAsJsonObject("config").deepCopy();
            }
            JsonObject features = config.getAsJsonObject("features");
            String origin = RceApi.origin(req);
            features.getAsJsonObject("moment").addProperty("server_address",
                    origin + RceApi.str(features.getAsJsonObject("moment"), "server_address"));
            features.addProperty("qrcode_url", origin + RceApi.str(features, "qrcode_url"));
            features.addProperty("work_url", origin + RceApi.str(features, "work_url"));
            return RceApi.ok(config);
        });
        s.route("GET", "/api/app/versions", req -> {
            JsonObject result = new JsonObject();
            synchronized (s.data) {
                result.add("android", RceApi.list(s, "app_versions").deepCopy());
            }
            return RceApi.ok(result);
        });
        s.route("POST", "/api/files", req -> {
            req.user();
            if (req.raw.length == 0) {
                throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "no file");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id, req.raw);
            JsonObject result = new JsonObject();
            result.addProperty("url", RceApi.origin(req) + "/api/files/" + id);
            result.addProperty("size", req.raw.length);
            return RceApi.ok(result);
        });
    }
}

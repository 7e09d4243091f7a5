/* Stand-in server (see StandInServer): the app server's per-user setting routes: conversation settings (top, muted), presence subscriptions, device settings and QR code logins. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class SettingRoutes {
    static final int PRESENCE_SECONDS = 60;

    private SettingRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("GET", "/api/conversations/([^/]+)/([^/]+)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                return RceApi.ok(conversation(s, userId, req.group(1) + ":" + req.group(2)).deepCopy());
            }
        });
        s.route("POST", "/api/conversations/([^/]+)/([^/]+)", req -> {
            String userId = req.user();
            JsonObject body = req.body();
            synchronized (s.data) {
                JsonObject settings = conversation(s, userId, req.group(1) + ":" + req.group(2));
                for (String key : new String[]{"top", "mute"}) {
                    if (body.has(key)) {
                        settings.addProperty(key, body.get(key).getAsBoolean());
                    }
                }
                return RceApi.ok(settings.deepCopy());
            }
        });
        s.route("POST", "/api/presence/([^/]+)/subscribe", req -> {
            req.user();
            synchronized (s.data) {
                RceApi.found(RceApi.byId(s, "staff", req.group(1)), RceApi.STAFF_NOT_FOUND, "no such staff");
                JsonObject presence = RceApi.map(s, "presence", req.group(1));
                JsonObject entry = new JsonObject();
                entry.addProperty("title", "Login_Status_Mobile");
                entry.addProperty("value", presence.has("value") ? RceApi.str(presence, "value") : "offline");
                entry.addProperty("update_dt", presence.has("update_dt") ? presence.get("update_dt").getAsLong() : 0);
                JsonArray datas = new JsonArray();
                datas.add(entry);
                JsonObject result = new JsonObject();
                result.add("datas", datas);
                result.addProperty("duration", PRESENCE_SECONDS);
                return RceApi.ok(result);
            }
        });
        s.route("POST", "/api/presence/([^/]+)/unsubscribe", req -> {
            req.user();
            return RceApi.ok(true);
        });
        s.route("GET", "/api/devices/status", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject devices = RceApi.map(s, "devices", userId);
                JsonObject lock = new JsonObject();
                lock.addProperty("name", "pc_lock_screen");
                lock.addProperty("value", String.valueOf(devices.has("pc_lock_screen") && devices.get("pc_lock_screen").getAsBoolean()));
                JsonArray data = new JsonArray();
                data.add(lock);
                JsonObject result = new JsonObject();
                result.add("data", data);
                return RceApi.ok(result);
            }
        });
        s.route("POST", "/api/qrcode/create", req -> {
            JsonObject result = new JsonObject();
            String token = java.util.UUID.randomUUID().toString();
            synchronized (s.data) {
                RceApi.map(s, "qr_logins", token).addProperty("state", "waiting");
            }
            result.addProperty("token", token);
            return RceApi.ok(result);
        });
        s.route("POST", "/api/qrcode/(confirm|reset)", req -> {
            String userId = req.user();
            String token = RceApi.str(req.body(), "token");
            synchronized (s.data) {
                JsonObject all = s.data.getAsJsonObject("qr_logins");
                JsonObject login = all == null ? null : all.getAsJsonObject(token);
                if (login == null || !"waiting".equals(RceApi.str(login, "state"))) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "unknown or used code");
                }
                if (req.group(1).equals("confirm")) {
                    login.addProperty("state", "confirmed");
                    login.addProperty("user_id", userId);
                } else {
                    all.remove(token);
                }
                return RceApi.ok(true);
            }
        });
    }

    private static JsonObject conversation(StandInServer s, String userId, String key) {
        JsonObject settings = RceApi.map(s, "conversation_settings", userId).getAsJsonObject(key);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("top", false);
            settings.addProperty("mute", false);
            RceApi.map(s, "conversation_settings", userId).add(key, settings);
        }
        return settings;
    }
}

/* Stand-in server (see StandInServer): the app server's DING routes (api/pins/...): DING messages in data.pins with their receivers' confirmations and the comments; receivers and sender are told over IM as RCE:PinNtfy. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class PinRoutes {
    /** PinNotifyMessage actions. */
    private static final int ACTION_NEW = 1, ACTION_CONFIRM = 2, ACTION_COMMENT = 3;

    private PinRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/api/pins", req -> {
            String userId = req.user();
            JsonObject body = req.body();
            synchronized (s.data) {
                JsonArray receivers = new JsonArray();
                List<String> to = new ArrayList<>();
                JsonArray ids = body.getAsJsonArray("receiver_ids");
                for (JsonElement id : ids == null ? new JsonArray() : ids) {
                    RceApi.found(RceApi.byId(s, "staff", id.getAsString()), RceApi.STAFF_NOT_FOUND, "no such staff " + id.getAsString());
                    if (!id.getAsString().equals(userId) && !to.contains(id.getAsString())) {
                        to.add(id.getAsString());
                        JsonObject receiver = new JsonObject();
                        receiver.add("user_id", id);
                        receiver.addProperty("confirmed", false);
                        receiver.addProperty("confirm_dt", 0);
                        receivers.add(receiver);
                    }
                }
                if (RceApi.str(body, "content").isEmpty() || to.isEmpty()) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "a DING needs words and a receiver");
                }
                JsonObject pin = new JsonObject();
                pin.addProperty("id", "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                pin.addProperty("creator_id", userId);
                pin.addProperty("content", RceApi.str(body, "content"));
                pin.addProperty("send_dt", System.currentTimeMillis());
                pin.add("receivers", receivers);
                pin.add("comments", new JsonArray());
                RceApi.list(s, "pins").add(pin);
                tell(s, pin, userId, ACTION_NEW, RceApi.str(pin, "content"), to);
                return RceApi.ok(pinJson(pin, userId));
            }
        });
        s.route("GET", "/api/pins/(inbox|outbox)", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "pins")) {
                    JsonObject pin = e.getAsJsonObject();
                    if (req.group(1).equals("inbox") ? receiver(pin, userId) != null : RceApi.str(pin, "creator_id").equals(userId)) {
                        result.add(pinJson(pin, userId));
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("GET", "/api/pins/([^/]+)/(receivers|comments)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                return RceApi.ok(pin(s, req.group(1), userId).get(req.group(2)).deepCopy());
            }
        });
        s.route("POST", "/api/pins/([^/]+)/confirm", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject pin = pin(s, req.group(1), userId);
                JsonObject receiver = receiver(pin, userId);
                if (receiver == null) {
                    throw RceApi.fail(403, RceApi.NOT_PERMITTED, "only a receiver confirms a DING");
                }
                if (!receiver.get("confirmed").getAsBoolean()) {
                    receiver.addProperty("confirmed", true);
                    receiver.addProperty("confirm_dt", System.currentTimeMillis());
                    tell(s, pin, userId, ACTION_CONFIRM, "", Collections.singletonList(RceApi.str(pin, "creator_id")));
                }
                return RceApi.ok(pinJson(pin, userId));
            }
        });
        s.route("POST", "/api/pins/([^/]+)/comments", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject pin = pin(s, req.group(1), userId);
                String content = RceApi.str(req.body(), "content");
                if (content.isEmpty()) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "an empty comment");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", "pc" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                comment.addProperty("user_id", userId);
                comment.addProperty("content", content);
                comment.addProperty("create_dt", System.currentTimeMillis());
                pin.getAsJsonArray("comments").add(comment);
                List<String> to = new ArrayList<>();
                to.add(RceApi.str(pin, "creator_id"));
                for (JsonElement e : pin.getAsJsonArray("receivers")) {
                    to.add(RceApi.str(e.getAsJsonObject(), "user_id"));
                }
                to.remove(userId);
                tell(s, pin, userId, ACTION_COMMENT, content, to);
                return RceApi.ok(comment.deepCopy());
            }
        });
    }

    /** The DING message, when the user sent or received it. */
    private static JsonObject pin(StandInServer s, String id, String userId) {
        JsonObject pin = RceApi.found(RceApi.byId(s, "pins", id), RceApi.INVALID_PARAMETER, "no such DING");
        if (!RceApi.str(pin, "creator_id").equals(userId) && receiver(pin, userId) == null) {
            throw RceApi.fail(403, RceApi.NOT_PERMITTED, "not a DING of the user's");
        }
        return pin;
    }

    private static JsonObject receiver(JsonObject pin, String userId) {
        for (JsonElement e : pin.getAsJsonArray("receivers")) {
            if (RceApi.str(e.getAsJsonObject(), "user_id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The DING message as the user sees it: whether the user confirmed it, and the counts. */
    private static JsonObject pinJson(JsonObject pin, String userId) {
        JsonObject o = pin.deepCopy();
        o.remove("comments");
        JsonObject receiver = receiver(pin, userId);
        o.addProperty("confirmed", receiver != null && receiver.get("confirmed").getAsBoolean());
        o.addProperty("confirm_dt", receiver == null ? 0 : receiver.get("confirm_dt").getAsLong());
        int unconfirmed = 0;
        for (JsonElement e : pin.getAsJsonArray("receivers")) {
            unconfirmed += e.getAsJsonObject().get("confirmed").getAsBoolean() ? 0 : 1;
        }
        o.addProperty("un_confirm_count", unconfirmed);
        o.addProperty("comment_count", pin.getAsJsonArray("comments").size());
        return o;
    }

    private static void tell(StandInServer s, JsonObject pin, String operatorId, int action, String content, List<String> to) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("pinId", RceApi.str(pin, "id"));
        message.addProperty("operatorId", operatorId);
        message.addProperty("content", content);
        for (String user : to) {
            ImRoutes.deliver(s, operatorId, "PRIVATE", user, "RCE:PinNtfy", message.toString(), Collections.singletonList(user));
        }
    }
}

/* Stand-in server (see StandInServer): the app server's friend routes (api/friends/...): friendships (data.friends: per user, friend id to the time they became friends) and friend requests (data.friend_requests); the other side is told over IM as RCE:FriendNtfy. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

final class FriendRoutes {
    static final int FRIEND_ALREADY_CREATED = 10501;
    /** FriendStatus values as the asking user sees a request: asked by them, asked of them, taken up. */
    private static final int INVITE = 1, INVITED = 2, ACCEPTED = 3;
    /** FriendNotifyMessage actions. */
    private static final int ACTION_REQUEST = 1, ACTION_ACCEPT = 2, ACTION_DELETE = 3;

    private FriendRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("GET", "/api/friends", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (Map.Entry<String, JsonElement> e : RceApi.map(s, "friends", userId).entrySet()) {
                    JsonObject staff = RceApi.byId(s, "staff", e.getKey());
                    if (staff != null) {
                        JsonObject friend = OrgRoutes.staffJson(s, staff, userId);
                        friend.add("friend_dt", e.getValue());
                        result.add(friend);
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("GET", "/api/friends/requests", req -> {
            String userId = req.user();
            JsonArray result = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "friend_requests")) {
                    JsonObject request = e.getAsJsonObject();
                    int status = status(request, userId);
                    if (status != 0) {
                        JsonObject o = new JsonObject();
                        o.add("id", request.get("id"));
                        o.addProperty("user_id", RceApi.str(request, RceApi.str(request, "from").equals(userId) ? "to" : "from"));
                        o.add("content", request.get("content"));
                        o.addProperty("status", status);
                        o.add("update_dt", request.get("update_dt"));
                        result.add(o);
                    }
                }
            }
            return RceApi.ok(result);
        });
        s.route("GET", "/api/friends/relationship/([^/]+)", req -> {
            String userId = req.user();
            synchronized (s.data) {
                staff(s, req.group(1));
                JsonObject request = latest(s, userId, req.group(1));
                JsonObject o = new JsonObject();
                o.addProperty("is_friend", RceApi.map(s, "friends", userId).has(req.group(1)));
                o.addProperty("status", request == null ? 0 : status(request, userId));
                return RceApi.ok(o);
            }
        });
        s.route("GET", "/api/friends/search", req -> {
            String userId = req.user();
            String mobile = req.param("mobile") == null ? "" : req.param("mobile").trim();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "staff")) {
                    if (!mobile.isEmpty() && RceApi.str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                        return RceApi.ok(OrgRoutes.staffJson(s, e.getAsJsonObject(), userId));
                    }
                }
            }
            throw RceApi.fail(404, RceApi.USER_NOT_FOUND, "no user with this mobile number");
        });
        s.route("POST", "/api/friends/invite", req -> {
            String userId = req.user();
            String target = RceApi.str(req.body(), "user_id");
            synchronized (s.data) {
                staff(s, target);
                if (target.equals(userId)) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "one cannot befriend oneself");
                }
                if (RceApi.map(s, "friends", userId).has(target)) {
                    throw RceApi.fail(400, FRIEND_ALREADY_CREATED, "already friends");
                }
                long now = System.currentTimeMillis();
                JsonObject asked = latest(s, userId, target);
                if (asked != null && status(asked, userId) == INVITED) {
                    asked.addProperty("state", ACCEPTED);
                    asked.addProperty("update_dt", now);
                    RceApi.map(s, "friends", userId).addProperty(target, now);
                    RceApi.map(s, "friends", target).addProperty(userId, now);
                    tell(s, userId, target, ACTION_ACCEPT, asked, "");
                    throw RceApi.fail(400, FRIEND_ALREADY_CREATED, "the two asked each other and are friends now");
                }
                JsonObject request = new JsonObject();
                request.addProperty("id", "fr" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
                request.addProperty("from", userId);
                request.addProperty("to", target);
                request.addProperty("content", RceApi.str(req.body(), "content"));
                request.addProperty("state", 0);
                request.addProperty("update_dt", now);
                RceApi.list(s, "friend_requests").add(request);
                tell(s, userId, target, ACTION_REQUEST, request, RceApi.str(request, "content"));
                JsonObject result = new JsonObject();
                result.add("request_id", request.get("id"));
                return RceApi.ok(result);
            }
        });
        s.route("POST", "/api/friends/delete", req -> {
            String userId = req.user();
            String target = RceApi.str(req.body(), "user_id");
            synchronized (s.data) {
                if (RceApi.map(s, "friends", userId).remove(target) != null) {
                    RceApi.map(s, "friends", target).remove(userId);
                    JsonArray kept = new JsonArray();
                    for (JsonElement e : RceApi.list(s, "friend_requests")) {
                        if (status(e.getAsJsonObject(), userId) == 0 || status(e.getAsJsonObject(), target) == 0) {
                            kept.add(e);
                        }
                    }
                    s.data.add("friend_requests", kept);
                    tell(s, userId, target, ACTION_DELETE, null, "");
                }
                return RceApi.ok(true);
            }
        });
    }

    private static JsonObject staff(StandInServer s, String id) {
        return RceApi.found(RceApi.byId(s, "staff", id), RceApi.USER_NOT_FOUND, "no such user");
    }

    /** How the user sees the request: 0 when it is not between the user and another. */
    private static int status(JsonObject request, String userId) {
        boolean from = RceApi.str(request, "from").equals(userId);
        if (!from && !RceApi.str(request, "to").equals(userId)) {
            return 0;
        }
        return RceApi.num(request, "state") == ACCEPTED ? ACCEPTED : from ? INVITE : INVITED;
    }

    /** The newest request between the two users, either way, or null. */
    private static JsonObject latest(StandInServer s, String userId, String otherId) {
        JsonObject latest = null;
        for (JsonElement e : RceApi.list(s, "friend_requests")) {
            JsonObject request = e.getAsJsonObject();
            if (status(request, userId) != 0 && status(request, otherId) != 0) {
                latest = request;
            }
        }
        return latest;
    }

    private static void tell(StandInServer s, String from, String to, int action, JsonObject request, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("operatorId", from);
        message.addProperty("requestId", request == null ? "" : RceApi.str(request, "id"));
        message.addProperty("content", content);
        ImRoutes.deliver(s, from, "PRIVATE", to, "RCE:FriendNtfy", message.toString(), Collections.singletonList(to));
    }
}

/* Stand-in server (see StandInServer): the app server's conference call routes (api/conferences/...): a phone
 * conference held for its initiator with staff members (dialled on their mobiles) and outside numbers, kept in the
 * data's conferences. The staff members in it are told through the IM server (RCE:ConfNtfy notices, not kept in
 * conversations): {"action": "start" | "end", "conference": {...}}. It ends when the initiator or the last other
 * staff member leaves. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class ConferenceRoutes {
    private ConferenceRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/api/conferences", req -> {
            String userId = req.user();
            JsonObject body = req.body();
            JsonObject conference;
            synchronized (s.data) {
                if (current(s, userId) != null) {
                    throw RceApi.fail(400, RceApi.NOT_PERMITTED, "already in a conference");
                }
                long now = System.currentTimeMillis();
                conference = new JsonObject();
                conference.addProperty("id", UUID.randomUUID().toString());
                conference.addProperty("initiator", userId);
                JsonArray participants = new JsonArray();
                participants.add(participant("user_id", userId, "INTERNAL", "CONNECTED", now));
                for (JsonElement id : ids(body, "participant_ids")) {
                    RceApi.found(RceApi.byId(s, "staff", id.getAsString()), RceApi.STAFF_NOT_FOUND, "no staff " + id.getAsString());
                    if (!id.getAsString().equals(userId)) {
                        participants.add(participant("user_id", id.getAsString(), "INTERNAL", "DIALING", now));
                    }
                }
                JsonArray externals = new JsonArray();
                for (JsonElement number : ids(body, "phone_numbers")) {
                    externals.add(participant("mobile", number.getAsString(), "EXTERNAL", "DIALING", now));
                }
                conference.add("participants", participants);
                conference.add("externals", externals);
                RceApi.list(s, "conferences").add(conference);
                conference = conference.deepCopy();
            }
            tell(s, userId, "start", conference);
            return RceApi.ok(conference);
        });
        s.route("GET", "/api/conferences/current", req -> {
            String userId = req.user();
            synchronized (s.data) {
                JsonObject conference = current(s, userId);
                return RceApi.ok(conference == null ? JsonNull.INSTANCE : conference.deepCopy());
            }
        });
        s.route("POST", "/api/conferences/([^/]+)/quit", req -> {
            String userId = req.user();
            JsonObject conference;
            synchronized (s.data) {
                conference = RceApi.byId(s, "conferences", req.group(1));
                if (conference == null || conference != current(s, userId)) {
                    throw RceApi.fail(404, RceApi.INVALID_PARAMETER, "not in this conference");
                }
                int staying = 0;
                for (JsonElement e : conference.getAsJsonArray("participants")) {
                    JsonObject p = e.getAsJsonObject();
                    if (RceApi.str(p, "user_id").equals(userId)) {
                        p.addProperty("status", "QUIT");
                        p.addProperty("time", System.currentTimeMillis());
                    } else if (!left(p)) {
                        staying++;
                    }
                }
                if (!RceApi.str(conference, "initiator").equals(userId) && staying > 1) {
                    return RceApi.ok(true);
                }
                conference.addProperty("ended", true);
                conference = conference.deepCopy();
            }
            tell(s, userId, "end", conference);
            return RceApi.ok(true);
        });
    }

    /**
     * The phone of a participant being dialled (a staff id or an outside number) in a conference going on is answered
     * (CONNECTED) or turned down (DENIED); false when no conference is dialling it.
     */
    static boolean answer(StandInServer s, String who, boolean joined) {
        synchronized (s.data) {
            for (JsonElement e : RceApi.list(s, "conferences")) {
                JsonObject conference = e.getAsJsonObject();
                for (String list : new String[]{"participants", "externals"}) {
                    for (JsonElement p : conference.has("ended") ? new JsonArray() : conference.getAsJsonArray(list)) {
                        JsonObject one = p.getAsJsonObject();
                        if ((who.equals(RceApi.str(one, "user_id")) || who.equals(RceApi.str(one, "mobile")))
                                && RceApi.str(one, "status").equals("DIALING")) {
                            one.addProperty("status", joined ? "CONNECTED" : "DENIED");
                            one.addProperty("time", System.currentTimeMillis());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The conference going on that the user is in (and has not left), or null. */
    private static JsonObject current(StandInServer s, String userId) {
        for (JsonElement e : RceApi.list(s, "conferences")) {
            JsonObject conference = e.getAsJsonObject();
            if (conference.has("ended")) {
                continue;
            }
            for (JsonElement p : conference.getAsJsonArray("participants")) {
                if (RceApi.str(p.getAsJsonObject(), "user_id").equals(userId) && !left(p.getAsJsonObject())) {
                    return conference;
                }
            }
        }
        return null;
    }

    private static boolean left(JsonObject participant) {
        String status = RceApi.str(participant, "status");
        return status.equals("QUIT") || status.equals("HANG_UP");
    }

    private static JsonArray ids(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject participant(String key, String id, String type, String status, long time) {
        JsonObject p = new JsonObject();
        p.addProperty(key, id);
        p.addProperty("type", type);
        p.addProperty("status", status);
        p.addProperty("time", time);
        return p;
    }

    /** Tells the conference's staff members (of a start, all but the initiator). */
    private static void tell(StandInServer s, String userId, String action, JsonObject conference) {
        List<String> to = new ArrayList<>();
        for (JsonElement p : conference.getAsJsonArray("participants")) {
            String id = RceApi.str(p.getAsJsonObject(), "user_id");
            if (!id.equals(userId) || action.equals("end")) {
                to.add(id);
            }
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("action", action);
        notice.add("conference", conference);
        ImRoutes.deliver(s, userId, "SYSTEM", userId, "RCE:ConfNtfy", notice.toString(), to);
    }
}

/* Stand-in server (see StandInServer): the other side of a call, for the launcher and tests. Another user's call
 * client answers through the IM server as a device would: it sends the call signals (SI:CallSignal private
 * messages, see the call library's stand-in) of the call the server last carried between the two users, or calls
 * the user itself; a phone dialled by a conference going on is answered or turned down. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class CallRoutes {
    private static final String SIGNAL = "SI:CallSignal";

    private CallRoutes() {
    }

    /**
     * What "from" does: audio|video (calls "to"), ring, accept, or leaves the call with a reason (reject, hangup,
     * cancel, busy); accept|reject on a conference's phone dialling "from" answers it. Answers what was done, or
     * null when there is no such call.
     */
    public static String act(StandInServer s, String from, String to, String what) {
        JsonObject signal = new JsonObject();
        if (what.equals("audio") || what.equals("video")) {
            signal.addProperty("kind", "invite");
            signal.addProperty("callId", UUID.randomUUID().toString());
            signal.addProperty("conversationType", "PRIVATE");
            signal.addProperty("targetId", to);
            signal.addProperty("mediaType", what.toUpperCase(Locale.US));
            signal.addProperty("callerId", from);
            JsonArray users = new JsonArray();
            users.add(from);
            users.add(to);
            JsonArray connected = new JsonArray();
            connected.add(from);
            signal.add("userIds", users);
            signal.add("connectedIds", connected);
        } else {
            if ((what.equals("accept") || what.equals("reject")) && ConferenceRoutes.answer(s, from, what.equals("accept"))) {
                return "conference phone of " + from + ": " + what;
            }
            String callId = lastCall(s, from, to);
            if (callId == null) {
                return null;
            }
            String kind = what.equals("ring") ? "ringing" : what.equals("accept") ? "accept" : "leave";
            signal.addProperty("kind", kind);
            signal.addProperty("callId", callId);
            if (kind.equals("leave")) {
                signal.addProperty("reason", what);
            }
        }
        ImRoutes.deliver(s, from, "PRIVATE", to, SIGNAL, signal.toString(), Collections.singletonList(to));
        return from + " to " + to + ": " + signal.get("kind").getAsString() + " " + signal.get("callId").getAsString();
    }

    /** The id of the newest call invitation between the two users (either way), or null. */
    private static String lastCall(StandInServer s, String a, String b) {
        List<JsonObject> sent = ImRoutes.sent(s, SIGNAL);
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject m = sent.get(i);
            String sender = RceApi.str(m, "sender_id");
            String target = RceApi.str(m, "target_id");
            JsonObject signal = new JsonParser().parse(RceApi.str(m, "content")).getAsJsonObject();
            if (RceApi.str(signal, "kind").equals("invite") && (sender.equals(a) && target.equals(b) || sender.equals(b) && target.equals(a))) {
                return RceApi.str(signal, "callId");
            }
        }
        return null;
    }
}

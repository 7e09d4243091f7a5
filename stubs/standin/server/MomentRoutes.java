/* Stand-in server (see StandInServer): the moment server's routes (moment/...): how many moments
 * of others a user has not seen yet. */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MomentRoutes {
    private MomentRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("GET", "/moment/unread", req -> {
            String userId = req.param("user_id") == null ? "" : req.param("user_id");
            synchronized (s.data) {
                long seen = RceApi.map(s, "moment_read", userId).has("time")
                        ? RceApi.map(s, "moment_read", userId).get("time").getAsLong() : 0;
                int count = 0;
                long latest = seen;
                for (JsonElement e : RceApi.list(s, "moments")) {
                    JsonObject moment = e.getAsJsonObject();
                    long created = moment.get("create_time").getAsLong();
                    if (!userId.equals(RceApi.str(moment, "creator_id")) && created > seen) {
                        count++;
                        latest = Math.max(latest, created);
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("count", count);
                result.addProperty("time", String.valueOf(latest));
                return RceApi.ok(result);
            }
        });
    }
}

/* Stand-in server (see StandInServer): the moment server's routes (moment/...): how many moments
 * of others a user has not seen yet; the moments, newest first, a page at a time (reading the first
 * page marks them seen); posting a moment with its text and picture addresses (moment.json). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MomentRoutes {
    private MomentRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("moment.json");
        s.route("GET", "/moment/feeds", req -> {
            String userId = user(req);
            long before = req.param("before") == null ? Long.MAX_VALUE : Long.parseLong(req.param("before"));
            int count = req.param("count") == null ? 10 : Integer.parseInt(req.param("count"));
            JsonArray out = new JsonArray();
            synchronized (s.data) {
                JsonArray all = RceApi.list(s, "moments");
                long latest = 0;
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject m = all.get(i).getAsJsonObject();
                    latest = Math.max(latest, m.get("create_time").getAsLong());
                    if (m.get("create_time").getAsLong() < before && out.size() < count) {
                        out.add(m);
                    }
                }
                if (before == Long.MAX_VALUE) {
                    RceApi.map(s, "moment_read", userId).addProperty("time", latest);
                }
            }
            return RceApi.ok(out);
        });
        s.route("POST", "/moment/feeds", req -> {
            JsonObject body = req.body();
            String userId = RceApi.str(body, "user_id");
            JsonArray images = body.has("images") ? body.getAsJsonArray("images") : new JsonArray();
            if (userId.isEmpty() || (RceApi.str(body, "text").trim().isEmpty() && images.size() == 0)) {
                throw RceApi.fail(400, 400, "empty moment");
            }
            JsonObject m = new JsonObject();
            JsonObject content = new JsonObject();
            content.addProperty("text", RceApi.str(body, "text"));
            content.add("images", images);
            synchronized (s.data) {
                JsonArray all = RceApi.list(s, "moments");
                m.addProperty("feed_id", "wc-m" + (all.size() + 1));
                m.addProperty("creator_id", userId);
                m.addProperty("create_time", System.currentTimeMillis());
                m.add("content_bean", content);
                m.add("comments", new JsonArray());
                all.add(m);
            }
            return RceApi.ok(m);
        });
        s.route("GET", "/moment/unread", req -> {
            String userId = user(req);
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

    private static String user(StandInServer.Req req) {
        if (req.param("user_id") == null || req.param("user_id").isEmpty()) {
            throw RceApi.fail(400, 400, "no user");
        }
        return req.param("user_id");
    }
}

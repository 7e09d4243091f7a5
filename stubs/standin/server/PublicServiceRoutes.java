/* Stand-in server (see StandInServer): the app server's public service routes (api/public_services/...): the accounts of data.public_services with their menus.
 * A text to a service that takes input is answered with its articles (ps_articles.json) whose title or keywords hold it:
 * one as RC:PSImgTxtMsg, several as RC:PSMultiImgTxtMsg, none as a text naming what it knows. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class PublicServiceRoutes {
    private PublicServiceRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("ps_articles.json");
        ImRoutes.addReader(s, (from, type, target, objectName, content) -> {
            JsonObject service;
            JsonArray found = new JsonArray();
            Set<String> known = new LinkedHashSet<>();
            synchronized (s.data) {
                service = RceApi.byId(s, "public_services", target);
                if (!type.endsWith("PUBLIC_SERVICE") || service == null || !"RC:TxtMsg".equals(objectName)
                        || !service.get("input_enable").getAsBoolean()) {
                    return;
                }
                String words = RceApi.str(content, "content").trim().toLowerCase(Locale.ROOT);
                for (JsonElement e : RceApi.list(s, "ps_articles")) {
                    JsonObject article = e.getAsJsonObject().deepCopy();
                    if (!target.equals(RceApi.str(article, "service_id"))) {
                        continue;
                    }
                    JsonArray keywords = article.getAsJsonArray("keywords");
                    known.add(keywords.get(0).getAsString());
                    boolean hit = !words.isEmpty() && article.get("title").getAsString().toLowerCase(Locale.ROOT).contains(words);
                    for (JsonElement k : keywords) {
                        hit |= !words.isEmpty() && words.contains(k.getAsString());
                    }
                    if (hit) {
                        article.remove("service_id");
                        article.remove("keywords");
                        found.add(article);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            if (found.size() == 0) {
                reply.addProperty("content", "没有找到相关内容，可以问：" + String.join("、", known));
            } else {
                reply.add("articles", found);
            }
            ImRoutes.deliver(s, target, type, from, found.size() == 0 ? "RC:TxtMsg" : found.size() == 1 ? "RC:PSImgTxtMsg"
                    : "RC:PSMultiImgTxtMsg", reply.toString(), Arrays.asList(from));
        });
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

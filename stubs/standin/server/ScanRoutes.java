/* Stand-in server (see StandInServer): what a scanned code leads to, in the app's envelope. A web address answers with
 * the schema that opens it; the app's own QR link (.../QR.html?key=base64(groupId=..&sharerId=..)) answers with the page
 * of its group, or of the sharer when it names no group (a user's code), which the server serves too; a group's page
 * carries the code's join link (rce://group/join?key=..); any other text is refused with its own words as a toast (lflx://toast). */
package standin.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ScanRoutes {
    private ScanRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/longchat/app/v1/appplat/appScanSSoInfo", req -> {
            String text = URLDecoder.decode(RceApi.str(req.body(), "redirctUrl"), "UTF-8");
            String page = text.matches("(?i)https?://\\S+") ? text : null;
            int keyAt = text.indexOf("QR.html?key=");
            if (keyAt >= 0) {
                String code = text.substring(keyAt + 12).split("&")[0];
                JsonObject found = codeOwner(s, code);
                page = found == null ? null : RceApi.origin(req) + "/longchat/card/" + found.get("kind").getAsString()
                        + "/" + RceApi.str(found, "id") + ("group".equals(found.get("kind").getAsString()) ? "?key=" + code : "");
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", page == null ? "1" : "0");
            o.addProperty("msg", page == null ? "二维码内容：" + text : "");
            o.addProperty("schema", page == null ? "lflx://toast" : "lflx://web?url=" + URLEncoder.encode(page, "UTF-8"));
            return o;
        });
        s.route("GET", "/longchat/card/(user|group)/([^/]+)", req -> {
            JsonObject one = RceApi.byId(s, "user".equals(req.group(1)) ? "staff" : "groups", req.group(2));
            if (one == null) {
                throw new StandInServer.Fail(404, StandInServer.error(404, "no " + req.group(1) + " " + req.group(2)));
            }
            String more = "user".equals(req.group(1)) ? RceApi.str(one, "duty") + " " + RceApi.str(one, "mobile")
                    : one.getAsJsonArray("member_ids").size() + "人";
            String join = req.param("key") == null ? "" : "<p><a href=\"rce://group/join?key=" + req.param("key") + "\">加入群组</a></p>";
            return ("<html><body><h1>" + RceApi.str(one, "name") + "</h1><p>" + more + "</p>" + join + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The group the code's key names, or (for none) its sharer; with "kind" group or user; null for an unknown key. */
    private static JsonObject codeOwner(StandInServer s, String key) {
        String plain;
        try {
            plain = new String(Base64.getUrlDecoder().decode(URLDecoder.decode(key, "UTF-8")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return null;
        }
        String group = "";
        String sharer = "";
        for (String pair : plain.split("&")) {
            String value = pair.substring(pair.indexOf('=') + 1);
            if (pair.startsWith("groupId=")) {
                group = value;
            } else if (pair.startsWith("sharerId=")) {
                sharer = value;
            }
        }
        synchronized (s.data) {
            JsonObject g = RceApi.byId(s, "groups", group);
            JsonObject owner = g != null ? g : RceApi.byId(s, "staff", sharer);
            if (owner == null) {
                return null;
            }
            JsonObject found = new JsonObject();
            found.addProperty("kind", g != null ? "group" : "user");
            found.add("id", owner.get("id"));
            return found;
        }
    }
}

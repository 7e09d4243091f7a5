/* Stand-in server (see StandInServer): the IM module's OA pages (the feature configuration's work_url): the work page links the OA apps of work.json and a chat with each app's contact
 * (the IM module's conversation link, with the contact's name as its title), and each app has a page of its own. */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class WorkRoutes {
    private WorkRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("work.json");
        s.route("GET", "/work/", req -> {
            StringBuilder page = new StringBuilder("<html><body><h1>办公</h1>");
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "oa_apps")) {
                    JsonObject app = e.getAsJsonObject();
                    page.append("<p><a href=\"").append(RceApi.origin(req)).append("/work/apps/").append(RceApi.str(app, "id"))
                            .append("\">").append(RceApi.str(app, "name")).append("</a>");
                    // A chat with its contact, titled with the contact's name.
                    String name = RceApi.str(RceApi.byId(s, "staff", RceApi.str(app, "contact")), "name");
                    page.append(" <a href=\"rce://conversation?conversationType=1&id=").append(RceApi.str(app, "contact"))
                            .append("&title=").append(URLEncoder.encode(name, "UTF-8")).append("\">联系").append(name).append("</a></p>");
                }
            }
            return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
        s.route("GET", "/work/apps/([^/]+)", req -> {
            JsonObject app;
            synchronized (s.data) {
                app = RceApi.found(RceApi.byId(s, "oa_apps", req.group(1)), RceApi.INVALID_PARAMETER, "no such app");
            }
            return ("<html><body><h1>" + RceApi.str(app, "name") + "</h1><p>" + RceApi.str(app, "description")
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }
}

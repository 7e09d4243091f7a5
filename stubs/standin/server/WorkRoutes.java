/* Stand-in server (see StandInServer): the IM module's OA pages (the feature configuration's work_url): the work page links the OA apps of work.json, and each app has a page of its own. */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
                            .append("\">").append(RceApi.str(app, "name")).append("</a></p>");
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

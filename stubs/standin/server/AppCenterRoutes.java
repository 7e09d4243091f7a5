/* Stand-in server (see StandInServer): the app centre's services in the app's envelope ({"code":"0","msg","data"}):
 * the apps (from workbench.json's apps, each linking to its page here), the banners, and the red dots: an app shows
 * the number of the signed-in user's unread workbench notices of its appKey, or a plain dot when the app is marked
 * "redPoint". */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AppCenterRoutes {
    private static final String API = "/longchat/app/v1/";

    private AppCenterRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", API + "appplat/appList", req -> {
            if (WorkbenchRoutes.state(s, req) == null) {
                return WorkbenchRoutes.answer("401", "登录已失效，请重新登录", null);
            }
            JsonArray out = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "apps")) {
                    JsonObject app = e.getAsJsonObject().deepCopy();
                    app.remove("redPoint");
                    app.addProperty("iconPath", RceApi.origin(req) + "/longchat/icons/" + RceApi.str(app, "appKey"));
                    app.addProperty("link", RceApi.origin(req) + API + "appplat/page/" + RceApi.str(app, "appId"));
                    out.add(app);
                }
            }
            return WorkbenchRoutes.answer("0", "", out);
        });
        s.route("GET", API + "appplat/page/([^/]+)", req -> {
            JsonObject app = app(s, req.group(1));
            return WorkbenchRoutes.page(app == null ? "应用不存在" : RceApi.str(app, "name"));
        });
        s.route("POST", API + "appplat/getAppMessages", req -> {
            JsonObject state = WorkbenchRoutes.state(s, req);
            JsonArray ids = req.body().getAsJsonArray("appIds");
            if (state == null || ids == null) {
                return WorkbenchRoutes.answer("1", "参数不正确", null);
            }
            JsonArray out = new JsonArray();
            synchronized (s.data) {
                for (JsonElement id : ids) {
                    JsonObject app = app(s, id.getAsString());
                    if (app == null) {
                        continue;
                    }
                    int unread = WorkbenchRoutes.unread(s, req, state, RceApi.str(app, "appKey"));
                    boolean point = app.has("redPoint") && app.get("redPoint").getAsBoolean();
                    if (unread > 0 || point) {
                        JsonObject dot = new JsonObject();
                        dot.addProperty("appId", RceApi.str(app, "appId"));
                        dot.addProperty("showType", unread > 0 ? "num" : "point");
                        dot.addProperty("num", String.valueOf(unread));
                        out.add(dot);
                    }
                }
            }
            return WorkbenchRoutes.answer("0", "", out);
        });
        s.route("GET", API + "dynamic/advertisements", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : RceApi.list(s, "app_banners")) {
                JsonObject app = app(s, e.getAsString());
                JsonObject banner = new JsonObject();
                banner.addProperty("path", RceApi.origin(req) + "/longchat/icons/banner-" + e.getAsString());
                banner.addProperty("url", RceApi.origin(req) + API + "appplat/page/" + RceApi.str(app, "appId"));
                out.add(banner);
            }
            return WorkbenchRoutes.answer("0", "", out);
        });
    }

    private static JsonObject app(StandInServer s, String appId) {
        for (JsonElement e : RceApi.list(s, "apps")) {
            if (appId.equals(RceApi.str(e.getAsJsonObject(), "appId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}

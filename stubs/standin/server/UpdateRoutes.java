/* Stand-in server (see StandInServer): the app update check (the newest Android version when it is newer than the asking app's) and the download of that version's package (stand-in bytes, not an installable package). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class UpdateRoutes {
    private UpdateRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("GET", "/api/app/latest", req -> {
            JsonObject newest;
            synchronized (s.data) {
                JsonArray versions = RceApi.list(s, "app_versions");
                newest = versions.size() == 0 ? null : versions.get(0).getAsJsonObject().deepCopy();
            }
            String current = req.param("version");
            if (newest == null || compare(RceApi.str(newest, "version_name"), current) <= 0) {
                return RceApi.ok(null);
            }
            JsonObject info = new JsonObject();
            String name = RceApi.str(newest, "version_name");
            info.addProperty("version_name", name);
            info.addProperty("release_note", RceApi.str(newest, "release_note"));
            info.addProperty("download_url", RceApi.origin(req) + "/api/app/packages/" + name + ".apk");
            info.addProperty("force_upgrade", RceApi.num(newest, "force_upgrade"));
            return RceApi.ok(info);
        });
        s.route("GET", "/api/app/packages/([^/]+)\\.apk", req ->
                ("stand-in package " + req.group(1)).getBytes(StandardCharsets.UTF_8));
    }

    /** Compares dotted version names number by number ("1.10.0" is newer than "1.9.2"); a missing name is oldest. */
    static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

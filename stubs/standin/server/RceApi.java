/* Stand-in server (see StandInServer): the app server's answer envelope, error codes and lookups in the data, shared by the rce API routes. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RceApi {
    static final int SUCCESS = 10000;
    static final int NOT_PERMITTED = 10001;
    static final int INVALID_PARAMETER = 10006;
    static final int USER_NOT_FOUND = 10101;
    static final int PASSWORD_NOT_MATCH = 10102;
    static final int ACCOUNT_LOCKED = 10112;
    static final int OLD_PASSWORD_INVALID = 10113;
    static final int PASSWORD_FORMAT_ERROR = 10114;
    static final int STAFF_NOT_FOUND = 10201;

    private RceApi() {
    }

    static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", SUCCESS);
        o.add("result", result instanceof JsonElement ? (JsonElement) result : StandInServer.GSON.toJsonTree(result));
        return o;
    }

    static StandInServer.Fail fail(int status, int code, String message) {
        return new StandInServer.Fail(status, StandInServer.error(code, message));
    }

    /** The origin the request was sent to (http://host:port), for addresses in answers. */
    static String origin(StandInServer.Req req) {
        String host = req.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    static JsonArray list(StandInServer server, String name) {
        JsonArray array = server.data.getAsJsonArray(name);
        if (array == null) {
            array = new JsonArray();
            server.data.add(name, array);
        }
        return array;
    }

    /** A per-key object of the data (e.g. one user's settings), created on first use. */
    static JsonObject map(StandInServer server, String name, String key) {
        JsonObject all = server.data.getAsJsonObject(name);
        if (all == null) {
            all = new JsonObject();
            server.data.add(name, all);
        }
        JsonObject one = all.getAsJsonObject(key);
        if (one == null) {
            one = new JsonObject();
            all.add(key, one);
        }
        return one;
    }

    static JsonObject byId(StandInServer server, String name, String id) {
        for (JsonElement e : list(server, name)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entry; refused (404) with the code and message when there is none. */
    static JsonObject found(JsonObject entry, int code, String message) {
        if (entry == null) {
            throw fail(404, code, message);
        }
        return entry;
    }

    /** The staff entry whose value of one of the keys is the name, or null. */
    static JsonObject staffBy(StandInServer server, String name, String... keys) {
        synchronized (server.data) {
            for (JsonElement e : list(server, "staff")) {
                JsonObject staff = e.getAsJsonObject();
                for (String key : keys) {
                    if (name != null && name.equals(str(staff, key))) {
                        return staff;
                    }
                }
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Departments and companies share ids' name space; the kind of a node, as the app's OrganizationType values. */
    static final int TYPE_STAFF = 0;
    static final int TYPE_DEPARTMENT = 1;
    static final int TYPE_COMPANY = 2;
}

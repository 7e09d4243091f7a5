/* Stand-in server (see StandInServer): the user centre's and the app shell's own services in the app's envelope
 * ({"code":"0","msg":...,"data":...}): the signed-in user's profile and avatar upload, the version check, file upload for web
 * pages, the shake match and the coin transfer. The user is the one the X-LONGCHAT-Token header was issued to;
 * an expired token gets the code ES7008. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ShellRoutes {
    /** Coins every colleague holds before any transfer. */
    static final int START_BALANCE = 100;

    private static final Map<StandInServer, Map<String, byte[]>> FILES =
            Collections.synchronizedMap(new WeakHashMap<StandInServer, Map<String, byte[]>>());
    private static final Pattern AGENT_VERSION = Pattern.compile("^\\w+/([0-9][0-9.]*)");

    private ShellRoutes() {
    }

    static void register(final StandInServer s) {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        FILES.put(s, files);
        s.loadData("usercenter.json");
        s.route("GET", "/longchat/app/v1/account/users/([^/]+)", req -> {
            if (s.expired(req.header("X-LONGCHAT-Token"))) {
                return reply(AccountRoutes.TOKEN_EXPIRED, "登录已过期", null);
            }
            JsonObject staff = staffByAccount(s, req.group(1));
            if (staff == null) {
                return reply("404", "用户不存在", null);
            }
            return reply("0", "", userInfo(s, staff));
        });
        s.route("POST", "/longchat/app/v1/account/users/headIcon", req -> {
            JsonObject me = signedIn(s, req);
            if (me == null) {
                return reply("401", "登录已失效，请重新登录", null);
            }
            byte[] picture = filePart(req);
            if (picture == null || picture.length == 0) {
                return reply("400", "没有收到图片", null);
            }
            String url = store(files, req, picture);
            synchronized (s.data) {
                me.addProperty("portrait_url", url);
            }
            JsonObject data = new JsonObject();
            data.addProperty("headPointer", url);
            return reply("0", "", data);
        });
        s.route("POST", "/longchat/app/v1/account/anon/uploadFile", req -> {
            byte[] content = filePart(req);
            if (content == null || content.length == 0) {
                return reply("400", "没有收到文件", null);
            }
            String url = store(files, req, content);
            JsonObject data = new JsonObject();
            data.addProperty("token", url.substring(url.lastIndexOf('/') + 1));
            return reply("0", "", data);
        });
        s.route("GET", "/longchat/files/([^/]+)", req -> {
            byte[] content = files.get(req.group(1));
            if (content == null) {
                throw new StandInServer.Fail(404, StandInServer.error(404, "no file " + req.group(1)));
            }
            return content;
        });
        s.route("GET", "/longchat/app/v1/appmanage/versions", req -> versions(s, req));
        s.route("POST", "/birthday/shakeapi/getshakeuser.do", req -> shake(s, req));
        s.route("POST", "/longbi/trading/longbiTransfer.do", req -> transfer(s, req));
    }

    static JsonObject reply(String code, String msg, JsonElement data) {
        return AccountRoutes.answer(code, msg, null, data);
    }

    private static JsonObject signedIn(StandInServer s, StandInServer.Req req) {
        String uid = s.userOf(req.header("X-LONGCHAT-Token"));
        if (uid == null) {
            uid = s.userOf(req.token());
        }
        return uid == null ? null : staffByAccount(s, uid);
    }

    /** The named user; the one the request's token was issued to when the app leaves the name empty. */
    private static JsonObject userOrSignedIn(StandInServer s, StandInServer.Req req, String name) {
        return name.isEmpty() ? signedIn(s, req) : staffByAccount(s, name);
    }

    /** The staff record whose account or id is the given name, or null. */
    static JsonObject staffByAccount(StandInServer s, String name) {
        return RceApi.staffBy(s, name, "account", "id");
    }

    private static JsonObject userInfo(StandInServer s, JsonObject staff) {
        JsonObject info = new JsonObject();
        synchronized (s.data) {
            String id = RceApi.str(staff, "id");
            JsonObject dept = RceApi.byId(s, "departments", RceApi.str(staff, "depart_id"));
            info.addProperty("id", id);
            info.addProperty("userId", id);
            info.addProperty("imUserId", id);
            info.addProperty("lxAccount", RceApi.str(staff, "account"));
            info.addProperty("name", RceApi.str(staff, "name"));
            info.addProperty("sex", staff.has("sex") ? RceApi.str(staff, "sex") : "");
            info.addProperty("job", RceApi.str(staff, "duty"));
            info.addProperty("deptId", RceApi.str(staff, "depart_id"));
            info.addProperty("dept", dept == null ? "" : RceApi.str(dept, "name"));
            info.addProperty("phoneNum", RceApi.str(staff, "mobile"));
            info.addProperty("officeTel", RceApi.str(staff, "tel"));
            info.addProperty("email", RceApi.str(staff, "email"));
            info.addProperty("headIcon", RceApi.str(staff, "portrait_url"));
            info.addProperty("headPointer", RceApi.str(staff, "portrait_url"));
            info.addProperty("status", "1");
        }
        return info;
    }

    /** The shell's newest version (usercenter.json), and whether it is newer than the asking app's (from its User-Agent "Name/1.2.3 (...)"). */
    private static JsonObject versions(StandInServer s, StandInServer.Req req) {
        JsonObject newest;
        synchronized (s.data) {
            JsonArray list = RceApi.list(s, "ecloud_versions");
            if (list.size() == 0) {
                return reply("0", "", null);
            }
            newest = list.get(0).getAsJsonObject().deepCopy();
        }
        String agent = req.header("User-Agent");
        Matcher m = AGENT_VERSION.matcher(agent == null ? "" : agent);
        String current = m.find() ? m.group(1) : null;
        String name = RceApi.str(newest, "version_name");
        JsonObject info = new JsonObject();
        info.addProperty("versionNum", name);
        info.addProperty("versionDescribe", RceApi.str(newest, "release_note"));
        info.addProperty("buildVer", name);
        info.addProperty("installType", "2");
        info.addProperty("updateMethod", RceApi.num(newest, "force_upgrade") == 1 ? "1" : "0");
        info.addProperty("downloadPath", RceApi.origin(req) + "/api/app/packages/" + name + ".apk");
        info.addProperty("createTime", String.valueOf(newest.has("create_dt") ? newest.get("create_dt").getAsLong() : 0));
        JsonObject data = new JsonObject();
        data.addProperty("isNeedUpdate", UpdateRoutes.compare(name, current) > 0);
        data.add("serverVersion", info);
        return reply("0", "", data);
    }

    /**
     * Type "1" finds a model worker (the company's colleagues by rank), type "2" a colleague of the same department to
     * wish a happy birthday; each shake of a user moves on to the next one. code "1" when nobody is there.
     */
    private static JsonObject shake(StandInServer s, StandInServer.Req req) {
        JsonObject body = req.body();
        String type = RceApi.str(body, "type");
        JsonObject me = userOrSignedIn(s, req, RceApi.str(body, "username"));
        if (me == null || !("1".equals(type) || "2".equals(type))) {
            return reply("1", "没有找到用户", null);
        }
        JsonObject found;
        synchronized (s.data) {
            List<JsonObject> candidates = new ArrayList<>();
            for (JsonElement e : RceApi.list(s, "staff")) {
                JsonObject o = e.getAsJsonObject();
                boolean other = !RceApi.str(o, "id").equals(RceApi.str(me, "id"));
                boolean sameDept = RceApi.str(o, "depart_id").equals(RceApi.str(me, "depart_id"));
                if (other && ("1".equals(type) || sameDept)) {
                    candidates.add(o);
                }
            }
            if ("1".equals(type)) {
                candidates.sort((a, b) -> Integer.compare(RceApi.num(a, "order"), RceApi.num(b, "order")));
            }
            if (candidates.isEmpty()) {
                return reply("1", "附近没有同事", null);
            }
            JsonObject counts = child(s.data, "shake_counts");
            String key = RceApi.str(me, "id") + ":" + type;
            int n = counts.has(key) ? counts.get(key).getAsInt() : 0;
            counts.addProperty(key, n + 1);
            found = candidates.get(n % candidates.size());
        }
        String name = RceApi.str(found, "name");
        JsonObject data = new JsonObject();
        data.addProperty("userName", RceApi.str(found, "account"));
        data.addProperty("trueName", name);
        data.addProperty("headIcon", RceApi.str(found, "portrait_url"));
        data.addProperty("tradingType", "1".equals(type) ? "laomo" : "birthday");
        data.addProperty("jobs", RceApi.str(found, "duty"));
        data.addProperty("type", type);
        data.addProperty("content", "1".equals(type) ? name + "是本月劳模，为TA点赞吧" : "今天是" + name + "的生日，送上祝福吧");
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.add("data", data);
        return o;
    }

    /** Moves whole coins from one colleague to another; every colleague starts with START_BALANCE. */
    private static JsonObject transfer(StandInServer s, StandInServer.Req req) {
        JsonObject body = req.body();
        JsonObject from = userOrSignedIn(s, req, RceApi.str(body, "fromUsercode"));
        JsonObject to = staffByAccount(s, RceApi.str(body, "toUsercode"));
        int money;
        try {
            // The app sends the amount as a float's text ("5.0"); only whole coins move.
            double asked = Double.parseDouble(RceApi.str(body, "money").trim());
            money = asked == Math.floor(asked) ? (int) asked : 0;
        } catch (NumberFormatException e) {
            money = 0;
        }
        JsonObject o = new JsonObject();
        if (from == null || to == null || from == to) {
            o.addProperty("code", "1");
            o.addProperty("msg", "打赏对象不存在");
            return o;
        }
        if (money <= 0) {
            o.addProperty("code", "1");
            o.addProperty("msg", "请输入正确的龙币数量");
            return o;
        }
        synchronized (s.data) {
            JsonObject balances = child(s.data, "longbi_balances");
            String a = RceApi.str(from, "id");
            String b = RceApi.str(to, "id");
            int have = balances.has(a) ? balances.get(a).getAsInt() : START_BALANCE;
            if (have < money) {
                o.addProperty("code", "2");
                o.addProperty("msg", "龙币余额不足，当前余额" + have);
                return o;
            }
            balances.addProperty(a, have - money);
            balances.addProperty(b, (balances.has(b) ? balances.get(b).getAsInt() : START_BALANCE) + money);
        }
        o.addProperty("code", "0");
        o.addProperty("msg", "已向" + RceApi.str(to, "name") + "打赏" + money + "龙币");
        return o;
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static String store(Map<String, byte[]> files, StandInServer.Req req, byte[] content) {
        String key = UUID.randomUUID().toString().replace("-", "");
        files.put(key, content);
        return RceApi.origin(req) + "/longchat/files/" + key;
    }

    /** The content of the first part of a multipart/form-data body, or the whole body when it is not multipart. */
    static byte[] filePart(StandInServer.Req req) {
        String type = req.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return req.raw;
        }
        String boundary = type.substring(at + 9).replace("\"", "").trim();
        byte[] raw = req.raw;
        byte[] open = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, open, 0);
        int headersEnd = start < 0 ? -1 : indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0) {
            return null;
        }
        int from = headersEnd + 4;
        int end = indexOf(raw, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), from);
        if (end < 0) {
            return null;
        }
        byte[] out = new byte[end - from];
        System.arraycopy(raw, from, out, 0, out.length);
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/* Stand-in server (see StandInServer): the contact module's service (longchat/app/v1/account/...): the
 * organisation as a list of nodes (each company a scope node, nodeType "0" under the root "0"; departments
 * nodeType "1" under their parent department or company; staff nodeType "2" under their department), paged and limited to the nodes changed after the asked update
 * time; one staff member's details; the signed-in account's favourite contacts (linkmans: add, remove, list).
 * Update times come from contact.json (org_updated_at, or a staff entry's updated_at); favourites are kept
 * per account in data.linkmans; portraits (contact.json) are served as PNGs; a refusal's message is shown as a toast (lflx://toast). The user is the one the X-LONGCHAT-Token header was issued to. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class ContactModuleRoutes {
    private ContactModuleRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("contact.json");
        // Staff with a portrait (contact.json portraits: account -> colour) get one served here, a square of that colour.
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("portraits").entrySet()) {
            JsonObject staff = ShellRoutes.staffByAccount(s, e.getKey());
            staff.addProperty("portrait_url", s.baseUrl() + "/contact/portraits/" + e.getKey() + ".png");
        }
        s.route("GET", "/contact/portraits/(\\w+)\\.png", req -> {
            JsonElement colour = s.data.getAsJsonObject("portraits").get(req.group(1));
            if (colour == null) {
                throw new StandInServer.Fail(404, StandInServer.error(404, "no portrait"));
            }
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(colour.getAsString()));
            g.fillRect(0, 0, 240, 240);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
        s.route("POST", "/longchat/app/v1/account/mailists", req -> {
            if (me(s, req) == null) {
                return reply(AccountRoutes.TOKEN_EXPIRED, "登录已过期", null);
            }
            JsonObject body = req.body();
            String after = RceApi.str(body, "updateTime");
            JsonArray nodes = new JsonArray();
            synchronized (s.data) {
                for (JsonElement e : RceApi.list(s, "companies")) {
                    JsonObject c = e.getAsJsonObject();
                    nodes.add(node(RceApi.str(c, "id"), "0", RceApi.str(c, "name"), "0", updated(s, c)));
                }
                for (JsonElement e : RceApi.list(s, "departments")) {
                    JsonObject d = e.getAsJsonObject();
                    String pid = RceApi.str(d, "parent_id");
                    JsonObject n = node(RceApi.str(d, "id"), pid.isEmpty() ? RceApi.str(d, "company_id") : pid, RceApi.str(d, "name"), "1", updated(s, d));
                    n.addProperty("fullDept", fullDept(s, RceApi.str(d, "id")));
                    nodes.add(n);
                }
                for (JsonElement e : RceApi.list(s, "staff")) {
                    JsonObject st = e.getAsJsonObject();
                    JsonObject n = node(RceApi.str(st, "id"), RceApi.str(st, "depart_id"), RceApi.str(st, "name"), "2", updated(s, st));
                    n.addProperty("userId", RceApi.str(st, "id"));
                    n.addProperty("imUserId", RceApi.str(st, "id"));
                    n.addProperty("lxAccount", RceApi.str(st, "account"));
                    n.addProperty("alias", st.has("pinyin") ? RceApi.str(st, "pinyin") : RceApi.str(st, "account"));
                    n.addProperty("phoneNum", RceApi.str(st, "mobile"));
                    n.addProperty("sex", RceApi.str(st, "sex"));
                    n.addProperty("headPointer", RceApi.str(st, "portrait_url"));
                    n.addProperty("fullDept", fullDept(s, RceApi.str(st, "depart_id")));
                    nodes.add(n);
                }
            }
            JsonArray changed = new JsonArray();
            for (JsonElement e : nodes) {
                if (after.isEmpty() || RceApi.str(e.getAsJsonObject(), "updateTime").compareTo(after) > 0) {
                    changed.add(e);
                }
            }
            return reply("0", "", page(changed, body));
        });
        s.route("POST", "/longchat/app/v1/account/users/info", req -> {
            JsonObject me = me(s, req);
            if (me == null) {
                return reply(AccountRoutes.TOKEN_EXPIRED, "登录已过期", null);
            }
            JsonObject staff = ShellRoutes.staffByAccount(s, RceApi.str(req.body(), "lxAccount"));
            if (staff == null) {
                return reply("404", "用户不存在", null);
            }
            JsonObject d = detail(s, staff);
            d.addProperty("favorite", linkmans(s, me).contains(d.get("lxAccount")));
            return reply("0", "", d);
        });
        s.route("POST", "/longchat/app/v1/account/linkmanList", req -> {
            JsonObject me = me(s, req);
            if (me == null) {
                return reply(AccountRoutes.TOKEN_EXPIRED, "登录已过期", null);
            }
            JsonArray list = new JsonArray();
            synchronized (s.data) {
                for (JsonElement account : linkmans(s, me)) {
                    JsonObject staff = ShellRoutes.staffByAccount(s, account.getAsString());
                    if (staff != null) {
                        list.add(detail(s, staff));
                    }
                }
            }
            return reply("0", "", page(list, req.body()));
        });
        StandInServer.Handler linkman = req -> {
            JsonObject me = me(s, req);
            if (me == null) {
                return reply(AccountRoutes.TOKEN_EXPIRED, "登录已过期", null);
            }
            String account = RceApi.str(req.body(), "linkedLxAccount");
            JsonObject staff = ShellRoutes.staffByAccount(s, account);
            if (staff == null) {
                return reply("404", "用户不存在", null);
            }
            synchronized (s.data) {
                JsonArray mine = linkmans(s, me);
                JsonElement key = staff.get("account");
                if (req.method.equals("DELETE")) {
                    mine.remove(key);
                } else if (RceApi.str(staff, "account").equals(RceApi.str(me, "account"))) {
                    return reply("400", "不能添加自己为常用联系人", null);
                } else if (!mine.contains(key)) {
                    mine.add(key);
                }
                return reply("0", "", detail(s, staff));
            }
        };
        s.route("POST", "/longchat/app/v1/account/linkmans", linkman);
        s.route("DELETE", "/longchat/app/v1/account/linkmans", linkman);
    }

    private static JsonObject me(StandInServer s, StandInServer.Req req) {
        String token = req.header("X-LONGCHAT-Token");
        String uid = s.expired(token) ? null : s.userOf(token);
        return uid == null ? null : ShellRoutes.staffByAccount(s, uid);
    }

    /** The accounts the user keeps as favourites, in the order added. */
    private static JsonArray linkmans(StandInServer s, JsonObject me) {
        synchronized (s.data) {
            JsonObject all = s.data.getAsJsonObject("linkmans");
            if (all == null) {
                all = new JsonObject();
                s.data.add("linkmans", all);
            }
            String account = RceApi.str(me, "account");
            if (!all.has(account)) {
                all.add(account, new JsonArray());
            }
            return all.getAsJsonArray(account);
        }
    }

    /** Page "page" (from 1) of pageSize entries; pageSize 0 means all. */
    private static JsonObject page(JsonArray all, JsonObject body) {
        int size = RceApi.num(body, "pageSize");
        int from = size <= 0 ? 0 : (Math.max(RceApi.num(body, "page"), 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && (size <= 0 || i < from + size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static JsonObject node(String id, String pid, String name, String type, String updated) {
        JsonObject n = new JsonObject();
        n.addProperty("nodeId", id);
        n.addProperty("nodePid", pid);
        n.addProperty("nodeName", name);
        n.addProperty("nodeType", type);
        n.addProperty("status", "1");
        n.addProperty("createTime", updated);
        n.addProperty("updateTime", updated);
        return n;
    }

    private static String updated(StandInServer s, JsonObject entry) {
        return entry.has("updated_at") ? RceApi.str(entry, "updated_at") : RceApi.str(s.data.getAsJsonObject("contact"), "org_updated_at");
    }

    /** The department's path from the top, "技术部/移动开发组". */
    private static String fullDept(StandInServer s, String departId) {
        String path = "";
        JsonObject d = RceApi.byId(s, "departments", departId);
        while (d != null) {
            path = RceApi.str(d, "name") + (path.isEmpty() ? "" : "/" + path);
            d = RceApi.byId(s, "departments", RceApi.str(d, "parent_id"));
        }
        return path;
    }

    private static JsonObject detail(StandInServer s, JsonObject staff) {
        JsonObject d = new JsonObject();
        String id = RceApi.str(staff, "id");
        d.addProperty("id", id);
        d.addProperty("userId", id);
        d.addProperty("imUserId", id);
        d.addProperty("lxAccount", RceApi.str(staff, "account"));
        d.addProperty("name", RceApi.str(staff, "name"));
        d.addProperty("sex", RceApi.str(staff, "sex"));
        d.addProperty("job", RceApi.str(staff, "duty"));
        d.addProperty("nodeId", id);
        d.addProperty("deptId", RceApi.str(staff, "depart_id"));
        JsonObject dept = RceApi.byId(s, "departments", RceApi.str(staff, "depart_id"));
        d.addProperty("dept", dept == null ? "" : RceApi.str(dept, "name"));
        d.addProperty("fullDept", fullDept(s, RceApi.str(staff, "depart_id")));
        d.addProperty("phoneNum", RceApi.str(staff, "mobile"));
        d.addProperty("officeTel", RceApi.str(staff, "tel"));
        d.addProperty("fax", RceApi.str(staff, "fax"));
        d.addProperty("city", RceApi.str(staff, "city"));
        d.addProperty("email", RceApi.str(staff, "email"));
        d.addProperty("headIcon", RceApi.str(staff, "portrait_url"));
        d.addProperty("headPointer", RceApi.str(staff, "portrait_url"));
        d.addProperty("userType", RceApi.str(staff, "user_type"));
        d.addProperty("status", "1");
        d.addProperty("updateTime", updated(s, staff));
        return d;
    }

    private static JsonObject reply(String code, String msg, JsonElement data) {
        boolean toast = !code.equals("0") && !code.equals(AccountRoutes.TOKEN_EXPIRED);
        return AccountRoutes.answer(code, msg, toast ? "lflx://toast" : null, data);
    }
}

/* Stand-in server (see StandInServer): the workbench services in the app's envelope ({"code":"0","msg","data"}):
 * the quick entrances, the cards (to-dos, meetings, news, reports, the week's schedule), the notices with their
 * read/deleted state and the per-type on/off settings, meeting replies and the schedule list. Everything is computed
 * from workbench.json and the signed-in user's state (data.workbench_state.<account>); the user is the one the
 * X-LONGCHAT-Token header was issued to; a refusal (code 1) is shown as a toast (lflx://toast). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

final class WorkbenchRoutes {
    /** Pages a card shows; the card's sum still counts them all. */
    static final int CARD_PAGES = 7;
    private static final String API = "/longchat/app/v1/";

    private WorkbenchRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("workbench.json");
        s.route("POST", API + "account/entrances", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : RceApi.list(s, "workbench_entrances")) {
                JsonObject entrance = e.getAsJsonObject().deepCopy();
                entrance.addProperty("icon", RceApi.origin(req) + "/longchat/icons/" + RceApi.str(entrance, "icon"));
                entrance.addProperty("schema", link(req, entrance));
                out.add(entrance);
            }
            return answer("0", "", out);
        });
        s.route("POST", API + "dynamic/todoList", req -> {
            JsonObject state = state(s, req);
            if (state == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            synchronized (s.data) {
                return answer("0", "", cards(s, req, state));
            }
        });
        s.route("POST", API + "remote/meeting/comfirm", req -> {
            JsonObject state = state(s, req);
            JsonObject body = req.body();
            String meetingId = RceApi.str(body, "meetingId");
            String confirm = RceApi.str(body, "isConfirm");
            if (state == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            if (!"1".equals(confirm) && !"2".equals(confirm)) {
                return answer("1", "确认状态不正确", null);
            }
            synchronized (s.data) {
                JsonObject replies = child(state, "replies");
                if (meeting(s, meetingId) == null || replies.has(meetingId)) {
                    return answer("1", "会议不存在或已答复", null);
                }
                replies.addProperty(meetingId, confirm);
            }
            JsonObject data = new JsonObject();
            data.addProperty("meetingId", meetingId);
            data.addProperty("isConfirm", confirm);
            return answer("0", "1".equals(confirm) ? "已确认参会" : "已拒绝参会", data);
        });
        s.route("POST", API + "dynamic/noticeList", req -> {
            JsonObject state = state(s, req);
            if (state == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            JsonObject body = req.body();
            int page = Math.max(1, parse(RceApi.str(body, "page"), 1));
            int size = Math.max(1, parse(RceApi.str(body, "pageSize"), 20));
            synchronized (s.data) {
                JsonArray all = notices(s, req, state);
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                    list.add(all.get(i));
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return answer("0", "", data);
            }
        });
        s.route("GET", API + "dynamic/noticeSum", req -> {
            JsonObject state = state(s, req);
            if (state == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            synchronized (s.data) {
                JsonObject data = new JsonObject();
                data.addProperty("unReadSum", String.valueOf(unread(s, req, state, null)));
                return answer("0", "", data);
            }
        });
        s.route("POST", API + "dynamic/notices", req -> {
            JsonObject state = state(s, req);
            String id = RceApi.str(req.body(), "dynamicId");
            synchronized (s.data) {
                if (state == null || notice(s, id) == null) {
                    return answer("1", "通知不存在", null);
                }
                add(child(state, "read"), id);
            }
            return answer("0", "", null);
        });
        s.route("DELETE", API + "dynamic/notices", req -> {
            JsonObject state = state(s, req);
            String id = RceApi.str(req.body(), "dynamicId");
            synchronized (s.data) {
                if (state == null || notice(s, id) == null) {
                    return answer("1", "通知不存在", null);
                }
                add(child(state, "deleted"), id);
            }
            return answer("0", "", null);
        });
        s.route("PUT", API + "dynamic/noticeBatchUpdate", req -> batch(s, req, "read"));
        s.route("DELETE", API + "dynamic/noticeBatchDelete", req -> batch(s, req, "deleted"));
        s.route("GET", API + "dynamic/settingList", req -> {
            JsonObject state = state(s, req);
            if (state == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            JsonArray out = new JsonArray();
            synchronized (s.data) {
                JsonObject off = child(state, "off");
                for (JsonElement e : RceApi.list(s, "workbench_notice_types")) {
                    JsonObject type = e.getAsJsonObject().deepCopy();
                    type.addProperty("isNotice", off.has(RceApi.str(type, "appKey")) ? "0" : "1");
                    out.add(type);
                }
            }
            return answer("0", "", out);
        });
        s.route("POST", API + "dynamic/settings", req -> {
            JsonObject state = state(s, req);
            String appKey = RceApi.str(req.body(), "appKey");
            synchronized (s.data) {
                if (state == null || !hasType(s, appKey)) {
                    return answer("1", "没有这种通知", null);
                }
                JsonObject off = child(state, "off");
                if (off.has(appKey)) {
                    off.remove(appKey);
                } else {
                    off.addProperty(appKey, true);
                }
                JsonArray tags = new JsonArray();
                for (JsonElement e : RceApi.list(s, "workbench_notice_types")) {
                    String key = RceApi.str(e.getAsJsonObject(), "appKey");
                    if (!off.has(key)) {
                        JsonObject tag = new JsonObject();
                        tag.addProperty("jgTag", key);
                        tags.add(tag);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", tags);
                return answer("0", "", data);
            }
        });
        s.route("POST", "/schedule-web/schedule/findScheduleNew\\.do", req -> {
            JsonObject state = state(s, req);
            String account = RceApi.str(req.body(), "username");
            if (state == null || !account.equals(RceApi.str(state, "account"))) {
                return answer("1", "用户不正确", null);
            }
            LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
            JsonArray days = new JsonArray();
            synchronized (s.data) {
                for (int d = 0; d < 7; d++) {
                    LocalDate date = sunday.plusDays(d);
                    JsonArray items = new JsonArray();
                    for (JsonElement e : RceApi.list(s, "workbench_schedules")) {
                        JsonObject item = e.getAsJsonObject();
                        if (account.equals(RceApi.str(item, "account"))
                                && LocalDate.now().plusDays(RceApi.num(item, "day")).equals(date)) {
                            JsonObject entry = new JsonObject();
                            entry.addProperty("id", RceApi.str(item, "id"));
                            entry.addProperty("datetime", date + " " + RceApi.str(item, "start"));
                            entry.addProperty("endtime", date + " " + RceApi.str(item, "end"));
                            entry.addProperty("content", RceApi.str(item, "content"));
                            entry.addProperty("type", "0");
                            entry.addProperty("detailUrl", RceApi.origin(req) + "/schedule-web/detail?id=" + RceApi.str(item, "id"));
                            items.add(entry);
                        }
                    }
                    JsonObject day = new JsonObject();
                    day.addProperty("scheduleDate", date.toString());
                    day.add("scheduleData", items);
                    days.add(day);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("nowTime", LocalDate.now().toString());
            data.add("ScheduleList", days);
            return answer("0", "", data);
        });
        s.route("GET", "/schedule-web/detail", req -> page("日程 " + req.param("id")));
    }

    /** The cards of the workbench, each with at most CARD_PAGES items and the sum of all; answered meetings left out. */
    private static JsonObject cards(StandInServer s, StandInServer.Req req, JsonObject state) {
        JsonObject replies = child(state, "replies");
        JsonArray out = new JsonArray();
        for (JsonElement e : RceApi.list(s, "workbench_cards")) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            card.addProperty("appIcon", RceApi.origin(req) + "/longchat/icons/" + RceApi.str(card, "appKey"));
            card.addProperty("schema", link(req, card));
            JsonArray items = new JsonArray();
            if ("4".equals(RceApi.str(card, "businessType"))) {
                LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
                for (int d = 0; d < 7; d++) {
                    JsonObject add = new JsonObject();
                    add.addProperty("addScheduleSchema", RceApi.origin(req) + "/schedule-web/detail?id=new&date=" + sunday.plusDays(d));
                    items.add(add);
                }
                card.add("items", items);
                out.add(card);
                continue;
            }
            int sum = 0;
            for (JsonElement i : card.getAsJsonArray("items")) {
                if (!replies.has(RceApi.str(i.getAsJsonObject(), "businessId"))) {
                    if (items.size() < CARD_PAGES) {
                        JsonObject item = i.getAsJsonObject().deepCopy();
                        item.addProperty("schema", link(req, item));
                        items.add(item);
                    }
                    sum++;
                }
            }
            if (sum > 0) {
                card.add("items", items);
                card.addProperty("sum", String.valueOf(sum));
                out.add(card);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", String.valueOf(out.size()));
        data.add("list", out);
        return data;
    }

    /** The user's notices, newest first, of the types they haven't turned off and haven't deleted; isRead "0"/"1". */
    static JsonArray notices(StandInServer s, StandInServer.Req req, JsonObject state) {
        JsonArray out = new JsonArray();
        JsonArray read = child(state, "read").getAsJsonArray("ids");
        JsonArray deleted = child(state, "deleted").getAsJsonArray("ids");
        JsonObject off = child(state, "off");
        for (JsonElement e : RceApi.list(s, "workbench_notices")) {
            JsonObject notice = e.getAsJsonObject();
            if (!deleted.contains(notice.get("dynamicId")) && !off.has(RceApi.str(notice, "appKey"))) {
                JsonObject copy = notice.deepCopy();
                copy.addProperty("isRead", read.contains(notice.get("dynamicId")) ? "1" : "0");
                copy.addProperty("schema", link(req, copy));
                out.add(copy);
            }
        }
        return out;
    }

    /** Unread notices the user sees, of one app (appKey) or of all (null). */
    static int unread(StandInServer s, StandInServer.Req req, JsonObject state, String appKey) {
        int n = 0;
        for (JsonElement e : notices(s, req, state)) {
            JsonObject notice = e.getAsJsonObject();
            if ("0".equals(RceApi.str(notice, "isRead")) && (appKey == null || appKey.equals(RceApi.str(notice, "appKey")))) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject batch(StandInServer s, StandInServer.Req req, String mark) {
        JsonObject state = state(s, req);
        if (state == null) {
            return answer("401", "登录已失效，请重新登录", null);
        }
        synchronized (s.data) {
            for (JsonElement e : notices(s, req, state)) {
                add(child(state, mark), RceApi.str(e.getAsJsonObject(), "dynamicId"));
            }
        }
        return answer("0", "", null);
    }

    /** The signed-in user's workbench state, or null without a valid token. */
    static JsonObject state(StandInServer s, StandInServer.Req req) {
        String uid = s.userOf(req.header("X-LONGCHAT-Token"));
        JsonObject staff = uid == null ? null : RceApi.staffBy(s, uid, "account", "id");
        if (staff == null) {
            return null;
        }
        synchronized (s.data) {
            JsonObject state = RceApi.map(s, "workbench_state", RceApi.str(staff, "account"));
            state.addProperty("account", RceApi.str(staff, "account"));
            return state;
        }
    }

    /** The object's schema; a path on this server ("/...") becomes a full address. */
    private static String link(StandInServer.Req req, JsonObject o) {
        String schema = RceApi.str(o, "schema");
        return schema.startsWith("/") ? RceApi.origin(req) + schema : schema;
    }

    private static JsonObject meeting(StandInServer s, String id) {
        for (JsonElement c : RceApi.list(s, "workbench_cards")) {
            JsonArray items = c.getAsJsonObject().getAsJsonArray("items");
            for (int i = 0; items != null && i < items.size(); i++) {
                if (id.equals(RceApi.str(items.get(i).getAsJsonObject(), "businessId"))) {
                    return items.get(i).getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject notice(StandInServer s, String id) {
        for (JsonElement e : RceApi.list(s, "workbench_notices")) {
            if (id.equals(RceApi.str(e.getAsJsonObject(), "dynamicId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasType(StandInServer s, String appKey) {
        for (JsonElement e : RceApi.list(s, "workbench_notice_types")) {
            if (appKey.equals(RceApi.str(e.getAsJsonObject(), "appKey"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) {
            JsonObject o = new JsonObject();
            if (!name.equals("replies") && !name.equals("off")) {
                o.add("ids", new JsonArray());
            }
            parent.add(name, o);
        }
        return parent.getAsJsonObject(name);
    }

    private static void add(JsonObject set, String id) {
        JsonArray ids = set.getAsJsonArray("ids");
        if (!ids.contains(new com.google.gson.JsonPrimitive(id))) {
            ids.add(id);
        }
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static byte[] page(String title) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject answer(String code, String msg, JsonElement data) {
        return AccountRoutes.answer(code, msg, code.equals("1") ? "lflx://toast" : null, data);
    }
}

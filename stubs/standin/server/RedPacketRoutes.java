/* Stand-in server (see StandInServer): red packets (龙币). A packet is sent to one person (peoples: the account) or
 * to a group (chatId) as number shares of the money (hongbaoType "0": the money is the total, split at random;
 * "1": the money is each share); a person may grab one share; the detail page lists who got how much. */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

final class RedPacketRoutes {
    private static final String API = "/longchat/app/v1/remote/";
    private static final Random RANDOM = new Random();

    private RedPacketRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", API + "sendRedPacket", req -> {
            JsonObject me = me(s, req);
            JsonObject body = req.body();
            int tenths;
            int number;
            try {
                tenths = (int) Math.round(Double.parseDouble(RceApi.str(body, "money")) * 10);
                number = Integer.parseInt(RceApi.str(body, "number"));
            } catch (NumberFormatException e) {
                return refuse("1", "金额或个数有误");
            }
            boolean fixed = "1".equals(RceApi.str(body, "hongbaoType"));
            int total = fixed ? tenths * number : tenths;
            if (tenths <= 0 || number <= 0 || total < number) {
                return refuse("1", "每个龙币至少0.1");
            }
            synchronized (s.data) {
                JsonArray all = RceApi.list(s, "red_packets");
                JsonObject p = new JsonObject();
                p.addProperty("id", String.valueOf(all.size() + 1));
                p.addProperty("sender", RceApi.str(me, "account"));
                p.addProperty("to", RceApi.str(body, "peoples"));
                p.addProperty("chat", RceApi.str(body, "chatId"));
                p.addProperty("left", total);
                p.addProperty("number", number);
                p.addProperty("fixed", fixed);
                p.addProperty("content", RceApi.str(body, "content"));
                p.add("grabs", new JsonArray());
                all.add(p);
                JsonObject data = new JsonObject();
                data.addProperty("redPacketId", RceApi.str(p, "id"));
                data.addProperty("content", RceApi.str(p, "content"));
                return ShellRoutes.reply("0", "", data);
            }
        });
        s.route("POST", API + "isRedPacketAwailiable", req -> {
            String account = RceApi.str(me(s, req), "account");
            synchronized (s.data) {
                JsonObject p = packet(s, req);
                String status = status(p, account);
                JsonObject data = new JsonObject();
                data.addProperty("status", status);
                return ShellRoutes.reply("0", message(status), data);
            }
        });
        s.route("POST", API + "getRedPacket", req -> {
            String account = RceApi.str(me(s, req), "account");
            synchronized (s.data) {
                JsonObject p = packet(s, req);
                String status = status(p, account);
                if (!"0".equals(status)) {
                    return refuse(status, message(status));
                }
                JsonArray grabs = p.getAsJsonArray("grabs");
                int shares = RceApi.num(p, "number") - grabs.size();
                int left = RceApi.num(p, "left");
                int got = p.get("fixed").getAsBoolean() ? left / shares
                        : shares == 1 ? left : 1 + RANDOM.nextInt(2 * (left - shares) / shares + 1);
                JsonObject grab = new JsonObject();
                grab.addProperty("account", account);
                grab.addProperty("money", got / 10.0);
                grabs.add(grab);
                p.addProperty("left", left - got);
                return ShellRoutes.reply("0", "", grab.deepCopy());
            }
        });
        s.route("GET", "/longchat/redpacket/detail", req -> {
            StringBuilder page = new StringBuilder("<html><body>");
            synchronized (s.data) {
                JsonObject p = RceApi.found(RceApi.byId(s, "red_packets", req.param("issueId")), RceApi.INVALID_PARAMETER,
                        "no such red packet");
                page.append("<h1>").append(RceApi.str(p, "content")).append("</h1><p>已领取")
                        .append(p.getAsJsonArray("grabs").size()).append('/').append(RceApi.num(p, "number")).append("</p>");
                for (JsonElement e : p.getAsJsonArray("grabs")) {
                    JsonObject g = e.getAsJsonObject();
                    JsonObject staff = RceApi.staffBy(s, RceApi.str(g, "account"), "account");
                    page.append("<p>").append(staff == null ? RceApi.str(g, "account") : RceApi.str(staff, "name"))
                            .append(' ').append(RceApi.str(g, "money")).append("</p>");
                }
            }
            return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** "0" the person may grab; "1" already grabbed (or sent this private one); "2" none left; "4" not for this person. */
    static String status(JsonObject p, String account) {
        for (JsonElement e : p.getAsJsonArray("grabs")) {
            if (account.equals(RceApi.str(e.getAsJsonObject(), "account"))) {
                return "1";
            }
        }
        boolean single = RceApi.str(p, "chat").isEmpty();
        if (single && account.equals(RceApi.str(p, "sender"))) {
            return "1";
        }
        if (single && !account.equals(RceApi.str(p, "to"))) {
            return "4";
        }
        return p.getAsJsonArray("grabs").size() >= RceApi.num(p, "number") ? "2" : "0";
    }

    /** A refusal the app shows as a toast of its message. */
    private static JsonObject refuse(String code, String msg) {
        JsonObject o = ShellRoutes.reply(code, msg, null);
        o.addProperty("schema", "lflx://toast");
        return o;
    }

    private static String message(String status) {
        return "1".equals(status) ? "你已经领过这个龙币了" : "2".equals(status) ? "手慢了，龙币已被抢完"
                : "4".equals(status) ? "这个龙币不是发给你的" : "";
    }

    private static JsonObject packet(StandInServer s, StandInServer.Req req) {
        return RceApi.found(RceApi.byId(s, "red_packets", RceApi.str(req.body(), "issueId")), RceApi.INVALID_PARAMETER,
                "no such red packet");
    }

    private static JsonObject me(StandInServer s, StandInServer.Req req) {
        String uid = s.userOf(req.header("X-LONGCHAT-Token"));
        JsonObject staff = uid == null ? null : RceApi.staffBy(s, uid, "account", "id");
        if (staff == null) {
            throw RceApi.fail(401, RceApi.INVALID_PARAMETER, "not signed in");
        }
        return staff;
    }
}

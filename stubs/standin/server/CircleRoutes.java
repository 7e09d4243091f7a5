/* Stand-in server (see StandInServer): the work circle (longchat/app/v1/remote/...): the feed in pages, one post,
 * likes, coin tips, deleting a post and deleting a comment; its web pages (worko/PAGE_WORK: a post's detail, the
 * new-post, comment and reply forms), reached through the app centre's redirect (appplat/redirect/urlRedirect). Posts live in circle.json's circle_posts, the coin
 * balances in circle_coins; every answer is computed for the user the X-LONGCHAT-Token header was issued to; a refusal
 * (code 1) is shown as a toast (lflx://toast). */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

final class CircleRoutes {
    private static final String API = "/longchat/app/v1/remote/";

    private CircleRoutes() {
    }

    static void register(final StandInServer s) {
        s.loadData("circle.json");
        pages(s);
        s.route("POST", API + "getFriendCircle", req -> {
            String me = me(s, req);
            if (me == null) {
                return answer("401", "登录已失效，请重新登录", null);
            }
            JsonObject body = req.body();
            int page = Math.max(1, num(body, "page", 1));
            int size = Math.max(1, num(body, "pageSize", 10));
            JsonArray out = new JsonArray();
            synchronized (s.data) {
                JsonArray posts = RceApi.list(s, "circle_posts");
                for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
                    out.add(item(s, req, posts.get(i).getAsJsonObject(), me));
                }
            }
            return answer("0", "", out);
        });
        s.route("POST", API + "getWorkOByDatakey", req -> {
            String me = me(s, req);
            synchronized (s.data) {
                JsonObject post = post(s, RceApi.str(req.body(), "dataKey"));
                if (me == null || post == null) {
                    return answer("1", "该动态已删除", null);
                }
                return answer("0", "", item(s, req, post, me));
            }
        });
        s.route("POST", API + "zan", req -> {
            String me = me(s, req);
            JsonObject body = req.body();
            String status = RceApi.str(body, "handleStatus");
            synchronized (s.data) {
                JsonObject post = post(s, RceApi.str(body, "dataKey"));
                if (me == null || post == null) {
                    return answer("1", "该动态已删除", null);
                }
                JsonArray zan = post.getAsJsonArray("zan");
                boolean liked = has(zan, me);
                if ("ADD".equals(status) && !liked) {
                    zan.add(me);
                } else if ("DELETE".equals(status) && liked) {
                    zan.remove(index(zan, me));
                } else {
                    return answer("1", liked ? "已经赞过了" : "还没有赞过", null);
                }
                return answer("0", "", favor(s, me));
            }
        });
        s.route("POST", API + "sendDragonCoin", req -> {
            String me = me(s, req);
            JsonObject body = req.body();
            BigDecimal amount;
            try {
                amount = new BigDecimal(RceApi.str(body, "dashangLongbi"));
            } catch (RuntimeException e) {
                return answer("1", "龙币数量不正确", null);
            }
            synchronized (s.data) {
                JsonObject post = post(s, RceApi.str(body, "dataKey"));
                if (me == null || post == null) {
                    return answer("1", "该动态已删除", null);
                }
                if (me.equals(RceApi.str(post, "pubUserName"))) {
                    return answer("1", "不能打赏自己", null);
                }
                JsonObject coins = s.data.getAsJsonObject("circle_coins");
                BigDecimal have = coins.has(me) ? coins.get(me).getAsBigDecimal() : BigDecimal.ZERO;
                if (amount.signum() <= 0 || amount.scale() > 2) {
                    return answer("1", "龙币数量不正确", null);
                }
                if (amount.compareTo(have) > 0) {
                    return answer("1", "龙币余额不足", null);
                }
                String author = RceApi.str(post, "pubUserName");
                BigDecimal got = coins.has(author) ? coins.get(author).getAsBigDecimal() : BigDecimal.ZERO;
                coins.addProperty(me, have.subtract(amount));
                coins.addProperty(author, got.add(amount));
                post.addProperty("dashangTotal", post.get("dashangTotal").getAsBigDecimal().add(amount));
            }
            return answer("0", "打赏成功", null);
        });
        s.route("POST", API + "deleteWorko", req -> {
            String me = me(s, req);
            synchronized (s.data) {
                JsonArray posts = RceApi.list(s, "circle_posts");
                JsonObject post = post(s, RceApi.str(req.body(), "dataKey"));
                if (me == null || post == null || !me.equals(RceApi.str(post, "pubUserName"))) {
                    return answer("1", "只能删除自己的动态", null);
                }
                posts.remove(post);
            }
            return answer("0", "删除成功", null);
        });
        s.route("POST", API + "deleteComment", req -> {
            String me = me(s, req);
            JsonObject body = req.body();
            synchronized (s.data) {
                JsonObject post = post(s, RceApi.str(body, "dataKey"));
                JsonArray comments = post == null ? new JsonArray() : post.getAsJsonArray("pinglun");
                for (JsonElement e : comments) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("id").getAsInt() == num(body, "commentId", -1)) {
                        if (!RceApi.str(c, "pinglunUserName").equals(me)) {
                            return answer("1", "只能删除自己的评论", null);
                        }
                        comments.remove(c);
                        return answer("0", "删除成功", comment(s, post, c, me));
                    }
                }
            }
            return answer("1", "评论不存在", null);
        });
    }

    /** The work circle's pages: what each one shows is read from the post its dataKey names. */
    private static void pages(final StandInServer s) {
        s.route("GET", "/longchat/app/v1/appplat/redirect/urlRedirect", req -> {
            String to = req.param("url") == null ? "" : req.param("url");
            if (!to.startsWith("http")) {
                throw RceApi.fail(400, 400, "no page to go to");
            }
            return page("", "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(to) + "\">");
        });
        s.route("GET", "/worko(?:-pre)?/PAGE_WORK/(desc|pub|pub_pinglun|pub_huifu)\\.html", req -> {
            String kind = req.group(1);
            if (kind.equals("pub")) {
                return page("发布动态", "<form><textarea name=\"pubWordsContent\"></textarea><input type=\"file\" name=\"pubImages\" multiple>"
                        + "<button>发布</button></form>");
            }
            synchronized (s.data) {
                JsonObject post = post(s, req.param("dataKey") == null ? "" : req.param("dataKey"));
                if (post == null) {
                    return page("该动态已删除", "");
                }
                String words = name(s, RceApi.str(post, "pubUserName")) + "：" + RceApi.str(post, "pubWordsContent");
                if (kind.equals("pub_pinglun")) {
                    return page("评论", "<p>" + esc(words) + "</p><form><textarea name=\"pinglunContent\"></textarea><button>发送</button></form>");
                }
                if (kind.equals("pub_huifu")) {
                    String to = req.param("replyTrueUserName") == null ? "" : req.param("replyTrueUserName");
                    return page("回复", "<p>" + esc(words) + "</p><form><textarea name=\"pinglunContent\" placeholder=\"回复" + esc(to)
                            + "：\"></textarea><input type=\"hidden\" name=\"pinglunId\" value=\"" + esc(req.param("pinglunId")) + "\"><button>发送</button></form>");
                }
                StringBuilder body = new StringBuilder("<p>" + esc(words) + "</p><p>" + RceApi.str(post, "pubTime") + "</p>");
                for (JsonElement e : post.getAsJsonArray("pubImages")) {
                    JsonObject img = e.getAsJsonObject();
                    body.append("<img src=\"").append(esc(RceApi.str(img, "src") + RceApi.str(img, "name"))).append("\">");
                }
                body.append("<p>赞 ").append(post.getAsJsonArray("zan").size()).append("</p>");
                for (JsonElement e : post.getAsJsonArray("pinglun")) {
                    JsonObject c = e.getAsJsonObject();
                    body.append("<p>").append(esc(name(s, RceApi.str(c, "pinglunUserName")) + "：" + RceApi.str(c, "pinglunContent"))).append("</p>");
                }
                return page("动态详情", body.toString());
            }
        });
    }

    private static byte[] page(String title, String body) {
        return ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String me(StandInServer s, StandInServer.Req req) {
        String uid = s.userOf(req.header("X-LONGCHAT-Token"));
        JsonObject staff = uid == null ? null : RceApi.staffBy(s, uid, "account", "id");
        return staff == null ? null : RceApi.str(staff, "account");
    }

    private static JsonObject post(StandInServer s, String dataKey) {
        for (JsonElement e : RceApi.list(s, "circle_posts")) {
            if (RceApi.str(e.getAsJsonObject(), "dataKey").equals(dataKey)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String name(StandInServer s, String account) {
        JsonObject staff = RceApi.staffBy(s, account, "account");
        return staff == null ? account : RceApi.str(staff, "name");
    }

    /** A post as the feed shows it to me: workO with my like and delete flags, its likes and comments. */
    private static JsonObject item(StandInServer s, StandInServer.Req req, JsonObject post, String me) {
        JsonObject workO = new JsonObject();
        for (String k : new String[]{"dataKey", "pubUserName", "pubTime", "pubWordsContent", "isAnonymous", "dashangTotal"}) {
            workO.add(k, post.get(k));
        }
        workO.addProperty("pubUserTrueName", name(s, RceApi.str(post, "pubUserName")));
        workO.addProperty("dwType", -1);
        JsonArray images = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("pubImages")) {
            JsonObject img = e.getAsJsonObject().deepCopy();
            img.addProperty("srcHost", RceApi.origin(req));
            images.add(img);
        }
        workO.add("pubImages", images);
        JsonArray zan = post.getAsJsonArray("zan");
        JsonArray zanList = new JsonArray();
        for (JsonElement e : zan) {
            zanList.add(favor(s, e.getAsString()));
        }
        JsonArray pinglunList = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("pinglun")) {
            pinglunList.add(comment(s, post, e.getAsJsonObject(), me));
        }
        workO.addProperty("zanTotal", zan.size());
        workO.addProperty("isZan", has(zan, me) ? 1 : 0);
        workO.addProperty("pinglunTotal", pinglunList.size());
        // The app's adapter shows the delete button when this is 0, so 0 marks my own post.
        workO.addProperty("haveDeleteButton", me.equals(RceApi.str(post, "pubUserName")) ? 0 : 1);
        JsonObject item = new JsonObject();
        item.add("workO", workO);
        item.add("zanList", zanList);
        item.add("pinglunList", pinglunList);
        return item;
    }

    private static JsonObject favor(StandInServer s, String account) {
        JsonObject f = new JsonObject();
        f.addProperty("zanUserName", account);
        f.addProperty("zanUserTrueName", name(s, account));
        return f;
    }

    private static JsonObject comment(StandInServer s, JsonObject post, JsonObject c, String me) {
        JsonObject out = c.deepCopy();
        out.addProperty("dataKey", RceApi.str(post, "dataKey"));
        out.addProperty("pinglunId", String.valueOf(c.get("id").getAsInt()));
        out.addProperty("pinglunTrueUserName", name(s, RceApi.str(c, "pinglunUserName")));
        out.addProperty("isSelf", RceApi.str(c, "pinglunUserName").equals(me) ? 1 : 0);
        return out;
    }

    private static boolean has(JsonArray names, String name) {
        return index(names, name) >= 0;
    }

    private static int index(JsonArray names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).getAsString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int num(JsonObject body, String key, int def) {
        try {
            return Integer.parseInt(RceApi.str(body, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject answer(String code, String msg, JsonElement data) {
        return AccountRoutes.answer(code, msg, code.equals("1") ? "lflx://toast" : null, data);
    }
}

/* Stand-in server (see StandInServer): the company's account service (longchat/app/v1/account/...),
 * which the app's login screen uses: it checks an account's password and hands out the token that
 * the IM login then takes, and it serves a user's profile. Its answers are {code: "0", msg, data}. */
package standin.server;

import com.google.gson.JsonObject;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/longchat/app/v1/account/login", req -> {
            JsonObject body = req.body();
            String account = RceApi.str(body, "lxAccount");
            synchronized (s.data) {
                JsonObject staff = AuthRoutes.staffByAccount(s, account);
                if (staff == null || !RceApi.str(staff, "password").equals(RceApi.str(body, "password"))) {
                    return answer("1001", "账号或密码错误", null);
                }
                String userId = RceApi.str(staff, "id");
                JsonObject token = new JsonObject();
                token.addProperty("lxAccount", account);
                token.addProperty("token", s.issueToken(userId));
                token.addProperty("refreshToken", s.issueToken(userId));
                return answer("0", "", token);
            }
        });
        s.route("GET", "/longchat/app/v1/account/users/([^/]+)", req -> {
            synchronized (s.data) {
                JsonObject staff = AuthRoutes.staffByAccount(s, req.group(1));
                if (staff == null) {
                    return answer("1002", "用户不存在", null);
                }
                JsonObject user = new JsonObject();
                user.addProperty("id", RceApi.str(staff, "id"));
                user.addProperty("imUserId", RceApi.str(staff, "id"));
                user.addProperty("lxAccount", RceApi.str(staff, "account"));
                user.addProperty("name", RceApi.str(staff, "name"));
                user.addProperty("phoneNum", RceApi.str(staff, "mobile"));
                user.addProperty("email", RceApi.str(staff, "email"));
                user.addProperty("officeTel", RceApi.str(staff, "tel"));
                user.addProperty("job", RceApi.str(staff, "duty"));
                user.addProperty("deptId", RceApi.str(staff, "depart_id"));
                user.addProperty("headIcon", RceApi.str(staff, "portrait_url"));
                return answer("0", "", user);
            }
        });
    }

    private static JsonObject answer(String code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}

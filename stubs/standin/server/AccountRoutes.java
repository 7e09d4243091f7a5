/* Stand-in server (see StandInServer): the company's account service's login
 * (longchat/app/v1/account/login), which the app's login screens use: it checks an account's
 * password and hands out the token that the IM login then takes. Its answers are
 * {code: "0", msg, data}. */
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
    }

    private static JsonObject answer(String code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }
}

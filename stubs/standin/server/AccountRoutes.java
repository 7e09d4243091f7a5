/* Stand-in server (see StandInServer): the company's account service (longchat/app/v1/account/...), which the
 * app's login screens use. Login checks an account's password and hands out the token (it lives the staff
 * entry's token_ttl seconds, else two hours) and a refresh token; refreshTokens swaps a refresh token for a
 * new pair. An account with device_binding set must verify every device it has not used before (the device
 * number is the third field of the app's User-Agent): login answers with the binding page's schema, the code
 * is "texted" to the staff member's mobile (a console line; kept in the data's sms) and binding/device/add
 * checks it, remembers the device (data.bound_devices) and hands out the tokens. Answers are {code: "0", msg, schema, data};
 * a failure's schema says what the app does (lflx://toast shows msg, lflx://login opens the login screen). */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountRoutes {
    static final String TOKEN_EXPIRED = "ES7008";
    private static final long DEFAULT_TTL_SECONDS = 2 * 60 * 60;
    private static final Pattern DEVICE = Pattern.compile("\\(([^;]*);\\s*([^;]*);");
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/longchat/app/v1/account/login", req -> {
            JsonObject body = req.body();
            String account = RceApi.str(body, "lxAccount");
            synchronized (s.data) {
                JsonObject staff = AuthRoutes.staffByAccount(s, account);
                if (staff == null || !RceApi.str(staff, "password").equals(RceApi.str(body, "password"))) {
                    return answer("EU1001", "账号或密码错误", "lflx://toast", null);
                }
                String device = device(req);
                if (staff.has("device_binding") && staff.get("device_binding").getAsBoolean()
                        && (device.isEmpty() || !RceApi.map(s, "bound_devices", account).has(device))) {
                    JsonObject pending = RceApi.map(s, "device_bindings", account);
                    String authorId = UUID.randomUUID().toString().replace("-", "");
                    pending.addProperty("author_id", authorId);
                    pending.addProperty("device", device);
                    String mobile = RceApi.str(staff, "mobile");
                    String masked = mobile.length() > 7 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
                    return answer("EU7003", "新设备登录，请验证手机号", "lflx://binding?phoneNum=" + masked
                            + "&lxAccount=" + account + "&authorId=" + authorId, null);
                }
                return answer("0", "", null, tokens(s, staff, account));
            }
        });
        s.route("POST", "/longchat/app/v1/account/binding/validDeviceCode", req -> {
            String account = RceApi.str(req.body(), "account");
            synchronized (s.data) {
                JsonObject staff = AuthRoutes.staffByAccount(s, account);
                if (staff == null || !RceApi.map(s, "device_bindings", account).has("author_id")) {
                    return answer("EU7005", "没有待验证的设备，请重新登录", "lflx://toast", null);
                }
                String mobile = RceApi.str(staff, "mobile");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                RceApi.map(s, "sms", mobile).addProperty("code", code);
                System.out.println("sms to " + mobile + ": verification code " + code);
                return answer("0", "", null, new JsonPrimitive(true));
            }
        });
        s.route("POST", "/longchat/app/v1/account/binding/device/add", req -> {
            JsonObject body = req.body();
            String account = RceApi.str(body, "account");
            synchronized (s.data) {
                JsonObject staff = AuthRoutes.staffByAccount(s, account);
                JsonObject pending = RceApi.map(s, "device_bindings", account);
                if (staff == null || !RceApi.str(pending, "author_id").equals(RceApi.str(body, "token"))
                        || RceApi.str(body, "token").isEmpty()) {
                    return answer("EU7005", "没有待验证的设备，请重新登录", "lflx://toast", null);
                }
                JsonObject sms = RceApi.map(s, "sms", RceApi.str(staff, "mobile"));
                if (RceApi.str(sms, "code").isEmpty() || !RceApi.str(sms, "code").equals(RceApi.str(body, "msgCode"))) {
                    return answer("EU7004", "验证码错误", "lflx://toast", null);
                }
                sms.remove("code");
                RceApi.map(s, "bound_devices", account).addProperty(RceApi.str(pending, "device"), true);
                RceApi.map(s, "device_bindings", account).remove("author_id");
                return answer("0", "", null, tokens(s, staff, account));
            }
        });
        s.route("POST", "/longchat/app/v1/account/refreshTokens", req -> {
            String refreshToken = RceApi.str(req.body(), "refreshToken");
            synchronized (s.data) {
                JsonObject known = s.data.getAsJsonObject("refresh_tokens");
                JsonObject entry = known == null ? null : known.getAsJsonObject(refreshToken);
                if (entry == null) {
                    return answer("EU7002", "登录已失效，请重新登录", "lflx://login", null);
                }
                known.remove(refreshToken);
                String account = RceApi.str(entry, "account");
                System.out.println("account service: new token for " + account + " (refreshTokens)");
                return answer("0", "", null, tokens(s, AuthRoutes.staffByAccount(s, account), account));
            }
        });
    }

    /** A new token (living the staff entry's token_ttl) and refresh token for the account. */
    private static JsonObject tokens(StandInServer s, JsonObject staff, String account) {
        String userId = RceApi.str(staff, "id");
        JsonObject token = new JsonObject();
        token.addProperty("lxAccount", account);
        String value = s.issueToken(userId);
        s.expireAt(value, System.currentTimeMillis() + ttlMillis(staff));
        token.addProperty("token", value);
        String refresh = s.issueToken(userId);
        RceApi.map(s, "refresh_tokens", refresh).addProperty("account", account);
        token.addProperty("refreshToken", refresh);
        return token;
    }

    /** How long the account's tokens live, in ms. */
    static long ttlMillis(JsonObject staff) {
        return (staff.has("token_ttl") ? staff.get("token_ttl").getAsLong() : DEFAULT_TTL_SECONDS) * 1000;
    }

    /** The device number the app puts in its User-Agent: "Name/version (code; device; ...)". */
    private static String device(StandInServer.Req req) {
        String agent = req.header("User-Agent");
        Matcher m = DEVICE.matcher(agent == null ? "" : agent);
        return m.find() ? m.group(2).trim() : "";
    }

    static JsonObject answer(String code, String msg, String schema, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (schema != null) {
            o.addProperty("schema", schema);
        }
        o.add("data", data);
        return o;
    }
}

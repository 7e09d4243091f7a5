/* Stand-in server (see StandInServer): the app server's login routes (api/user/...): checks accounts and passwords, locks an account after repeated wrong passwords, hands out tokens (the IM token lives as long as the account service's tokens, AccountRoutes.ttlMillis), sets a new password with a code "texted" to the mobile number (the text message is a line on the console, the code kept in the data's sms). */
package standin.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AuthRoutes {
    static final int MAX_FAILURES = 5;
    static final int VERIFY_CODE_ERROR = 10109;
    private static final SecureRandom RANDOM = new SecureRandom();
    static final long LOCK_MILLIS = 10 * 60 * 1000L;

    private AuthRoutes() {
    }

    static void register(final StandInServer s) {
        s.route("POST", "/api/user/login", req -> login(s, req));
        s.route("POST", "/api/user/logout", req -> {
            String userId = req.user();
            s.revokeToken(req.token());
            setPresence(s, userId, "offline");
            return RceApi.ok(true);
        });
        s.route("POST", "/api/user/change_password", req -> changePassword(s, req.user(), req.body()));
        s.route("POST", "/api/user/reset_code", req -> {
            String mobile = RceApi.str(req.body(), "mobile");
            synchronized (s.data) {
                JsonObject staff = staffByAccount(s, mobile);
                if (staff == null || !mobile.equals(RceApi.str(staff, "mobile"))) {
                    throw RceApi.fail(404, RceApi.USER_NOT_FOUND, "no staff with this mobile");
                }
                textCode(s, mobile);
            }
            return RceApi.ok(true);
        });
        s.route("POST", "/api/user/reset_password", req -> {
            JsonObject body = req.body();
            String mobile = RceApi.str(body, "mobile");
            synchronized (s.data) {
                useCode(s, mobile, body);
                JsonObject staff = staffByAccount(s, mobile);
                staff.addProperty("password", RceApi.str(body, "password"));
                RceApi.map(s, "login_guard", RceApi.str(staff, "id")).remove("locked_until");
            }
            return RceApi.ok(true);
        });
        s.route("POST", "/api/user/register_code", req -> {
            String mobile = RceApi.str(req.body(), "mobile");
            synchronized (s.data) {
                if (mobile.isEmpty() || staffByAccount(s, mobile) != null) {
                    throw RceApi.fail(400, RceApi.INVALID_PARAMETER, "this mobile has an account");
                }
                textCode(s, mobile);
            }
            return RceApi.ok(true);
        });
        s.route("POST", "/api/user/register", req -> {
            JsonObject body = req.body();
            String mobile = RceApi.str(body, "mobile");
            synchronized (s.data) {
                useCode(s, mobile, body);
                // A registered user is a visitor of no company until an administrator places them.
                JsonObject staff = new JsonObject();
                staff.addProperty("id", "r" + mobile);
                staff.addProperty("account", mobile);
                staff.addProperty("mobile", mobile);
                staff.addProperty("name", RceApi.str(body, "name"));
                staff.addProperty("password", RceApi.str(body, "password"));
                staff.addProperty("user_type", 1);
                s.data.getAsJsonArray("staff").add(staff);
            }
            return RceApi.ok(true);
        });
        s.route("POST", "/api/user/verify_password", req -> {
            JsonObject staff = RceApi.byId(s, "staff", req.user());
            synchronized (s.data) {
                if (!RceApi.str(staff, "password").equals(RceApi.str(req.body(), "password"))) {
                    throw RceApi.fail(400, RceApi.PASSWORD_NOT_MATCH, "password does not match");
                }
            }
            return RceApi.ok(true);
        });
    }

    /** Texts a new verification code to the mobile (written to the console). */
    private static void textCode(StandInServer s, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        RceApi.map(s, "sms", mobile).addProperty("code", code);
        System.out.println("sms to " + mobile + ": verification code " + code);
    }

    /** Checks the code texted to the mobile and the new password's length; the code is used up. */
    private static void useCode(StandInServer s, String mobile, JsonObject body) {
        JsonObject sms = RceApi.map(s, "sms", mobile);
        if (RceApi.str(sms, "code").isEmpty() || !RceApi.str(sms, "code").equals(RceApi.str(body, "code"))) {
            throw RceApi.fail(400, VERIFY_CODE_ERROR, "wrong verification code");
        }
        if (RceApi.str(body, "password").length() < 6) {
            throw RceApi.fail(400, RceApi.PASSWORD_FORMAT_ERROR, "the password needs 6 characters");
        }
        sms.remove("code");
    }

    /** The account's staff entry; the account name or the mobile number finds it. */
    static JsonObject staffByAccount(StandInServer s, String account) {
        return RceApi.staffBy(s, account, "account", "mobile");
    }

    private static JsonObject login(StandInServer s, StandInServer.Req req) {
        JsonObject body = req.body();
        String account = RceApi.str(body, "account");
        String password = RceApi.str(body, "password");
        synchronized (s.data) {
            JsonObject staff = staffByAccount(s, account);
            if (staff == null) {
                throw RceApi.fail(404, RceApi.USER_NOT_FOUND, "no such account");
            }
            String userId = RceApi.str(staff, "id");
            JsonObject guard = RceApi.map(s, "login_guard", userId);
            long lockedUntil = guard.has("locked_until") ? guard.get("locked_until").getAsLong() : 0;
            long now = System.currentTimeMillis();
            if (lockedUntil > now) {
                JsonObject error = StandInServer.error(RceApi.ACCOUNT_LOCKED, "account locked");
                error.addProperty("unlock_expired_time", lockedUntil - now);
                throw new StandInServer.Fail(403, error);
            }
            boolean passwordOk = password.equals(RceApi.str(staff, "password"));
            boolean tokenOk = userId.equals(s.userOf(password)) && !s.expired(password);
            if (!passwordOk && !tokenOk) {
                int failures = RceApi.num(guard, "failures") + 1;
                if (failures >= MAX_FAILURES) {
                    guard.addProperty("failures", 0);
                    guard.addProperty("locked_until", now + LOCK_MILLIS);
                    JsonObject error = StandInServer.error(RceApi.ACCOUNT_LOCKED, "account locked");
                    error.addProperty("unlock_expired_time", LOCK_MILLIS);
                    throw new StandInServer.Fail(403, error);
                }
                guard.addProperty("failures", failures);
                JsonObject error = StandInServer.error(RceApi.PASSWORD_NOT_MATCH, "account and password do not match");
                error.addProperty("retry_count", MAX_FAILURES - failures);
                throw new StandInServer.Fail(400, error);
            }
            guard.addProperty("failures", 0);
            setPresence(s, userId, RceApi.str(body, "status").isEmpty() ? "online" : RceApi.str(body, "status"));
            JsonObject result = new JsonObject();
            result.addProperty("token", s.issueToken(userId));
            String imToken = s.issueToken(userId);
            s.expireAt(imToken, System.currentTimeMillis() + AccountRoutes.ttlMillis(staff));
            result.addProperty("im_token", imToken);
            result.addProperty("code", s.issueToken(userId));
            result.add("staff", OrgRoutes.staffJson(s, staff, userId));
            result.addProperty("company_id", RceApi.str(staff, "company_id"));
            result.addProperty("pwd_security", RceApi.num(staff, "pwd_security"));
            return RceApi.ok(result);
        }
    }

    private static JsonObject changePassword(StandInServer s, String userId, JsonObject body) {
        String newPassword = RceApi.str(body, "new_password");
        synchronized (s.data) {
            JsonObject staff = RceApi.byId(s, "staff", userId);
            if (!RceApi.str(staff, "password").equals(RceApi.str(body, "old_password"))) {
                throw RceApi.fail(400, RceApi.OLD_PASSWORD_INVALID, "old password is wrong");
            }
            if (newPassword.length() < 6 || newPassword.equals(RceApi.str(staff, "password"))) {
                throw RceApi.fail(400, RceApi.PASSWORD_FORMAT_ERROR, "the new password needs 6 characters and must differ");
            }
            staff.addProperty("password", newPassword);
            staff.addProperty("pwd_security", 1);
            JsonObject result = new JsonObject();
            result.addProperty("pwd_security", 1);
            return RceApi.ok(result);
        }
    }

    static void setPresence(StandInServer s, String userId, String status) {
        synchronized (s.data) {
            JsonObject presence = RceApi.map(s, "presence", userId);
            presence.addProperty("value", status);
            presence.addProperty("update_dt", System.currentTimeMillis());
        }
    }
}

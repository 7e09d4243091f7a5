package cn.rongcloud.rce.lib;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.net.RceHttpClient;

import io.rong.imlib.RongIMClient;

/**
 * Logging in and out of the app server. A login keeps the tokens (the app server's and the IM
 * token) and the user's staff info, opens the user's database and tells every task; the login
 * state observers hear about it on the UI thread. The IM connection itself is the IM task's part:
 * it reports back through the dispatcher, and the observers then get onConnectSuccess, or
 * onLoginFailure when the IM server refuses the token or cannot be reached.
 */
public class AuthTask extends ITask {
    private static final String PLATFORM_MOBILE = "Login_Status_Mobile";
    private static final AuthTask INSTANCE = new AuthTask();

    private final List<LoginStateObserver> observers = new CopyOnWriteArrayList<>();
    private volatile List<LoginStatus> loginStatuses;

    public interface LoginStateObserver {
        void onLoginSuccess();

        void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo);

        /** The account was disabled. */
        void onInactive();

        void onReLogin(ReLoginType reLoginType);

        void onConnectSuccess();
    }

    private AuthTask() {
    }

    public static AuthTask getInstance() {
        return INSTANCE;
    }

    public void addLoginStateObserver(LoginStateObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeLoginStateObserver(LoginStateObserver observer) {
        observers.remove(observer);
    }

    public void clearLoginStateObserver() {
        observers.clear();
    }

    /** This device's presence while logged in, or null when nobody is logged in. */
    public List<LoginStatus> getLoginStatuses() {
        return loginStatuses;
    }

    /**
     * Logs in with the account and its password (or a token the company's login service issued
     * for the account), then sets the user's presence to status.
     */
    public void login(final String account, final String password, final LoginStatus.LOGIN_STATUS status) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    loginFailed(RceErrorCode.INVALID_PARAMETER, null);
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("account", account);
                body.addProperty("password", password);
                body.addProperty("status", status == null ? LoginStatus.LOGIN_STATUS.online.name() : status.name());
                JsonObject result;
                try {
                    result = RceHttpClient.post("user/login", body).getAsJsonObject();
                } catch (RceHttpClient.RceException e) {
                    LoginInfo loginInfo = e.getBody() == null ? null : RceHttpClient.GSON.fromJson(e.getBody(), LoginInfo.class);
                    if (e.getErrorCode() == RceErrorCode.USER_DISABLED) {
                        taskDispatcher().dispatchLoginFail(e.getErrorCode(), loginInfo);
                        notifyInactive();
                    } else {
                        loginFailed(e.getErrorCode(), loginInfo);
                    }
                    return;
                }
                StaffInfo staffInfo = RceHttpClient.GSON.fromJson(result.getAsJsonObject("staff"), StaffInfo.class);
                int pwdSecurity = result.has("pwd_security") ? result.get("pwd_security").getAsInt() : 0;
                CacheTask.getInstance().cacheLogin(account, staffInfo.getUserId(), UserTask.string(result, "token"),
                        UserTask.string(result, "im_token"), UserTask.string(result, "code"), pwdSecurity, staffInfo);
                TaskManager.getInstance().openDb(staffInfo.getUserId());
                UserTask.saveStaff(getDbHelper().getWritableDatabase(), staffInfo);
                loggedIn(staffInfo, status);
            }
        });
    }

    /** Takes up the kept session again without asking the server. */
    public void loginWithCache() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
                if (!CacheTask.getInstance().isCacheValid() || staffInfo == null) {
                    loginFailed(RceErrorCode.USER_NO_LOGIN, null);
                    return;
                }
                TaskManager.getInstance().openDb(staffInfo.getUserId());
                loggedIn(staffInfo, LoginStatus.LOGIN_STATUS.online);
            }
        });
    }

    /**
     * Logs out at the server (a failure there does not keep the user logged in), forgets the
     * session, tells every task and closes the user's database.
     */
    public void logout(final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RceHttpClient.post("user/logout", null);
                } catch (RceHttpClient.RceException e) {
                    RceLog.w(TAG, "logout at server failed: " + e.getErrorCode());
                }
                loginStatuses = null;
                CacheTask.getInstance().clearAllCache();
                taskDispatcher().dispatchLogout();
                TaskManager.getInstance().closeDb();
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void changePassword(final String newPassword, final String oldPassword, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("old_password", oldPassword);
                body.addProperty("new_password", newPassword);
                try {
                    JsonObject result = RceHttpClient.post("user/change_password", body).getAsJsonObject();
                    if (result.has("pwd_security")) {
                        CacheTask.getInstance().cachePwdSecurity(result.get("pwd_security").getAsInt());
                    }
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Has the server text a verification code to the mobile number, for setting a new password. */
    public void sendResetPasswordCode(String mobile, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        post("user/reset_code", body, callback);
    }

    /** Sets a new password for the staff member of the mobile number, with the code texted there. */
    public void resetPassword(String mobile, String code, String newPassword, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("code", code);
        body.addProperty("password", newPassword);
        post("user/reset_password", body, callback);
    }

    /** Texts a code to a mobile number that has no account yet, for registering. */
    public void sendRegisterCode(String mobile, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        post("user/register_code", body, callback);
    }

    /** Opens an account for the mobile number, with the code texted there; the mobile is the account. */
    public void register(String mobile, String code, String name, String password, BooleanResultCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("code", code);
        body.addProperty("name", name);
        body.addProperty("password", password);
        post("user/register", body, callback);
    }

    private void post(final String path, final JsonObject body, final BooleanResultCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    RceHttpClient.post(path, body);
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    /** Checks the password of the logged-in user; the callback is called on the background thread. */
    public void verifyPwd(final String password, final Callback<Boolean> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("password", password);
                try {
                    RceHttpClient.post("user/verify_password", body);
                    callback.onSuccess(true);
                } catch (RceHttpClient.RceException e) {
                    callback.onFail(e.getErrorCode());
                }
            }
        });
    }

    @Override
    public void onConnectSuccess(String currentUserId) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    observer.onConnectSuccess();
                }
            }
        });
    }

    @Override
    public void onConnectFail(RongIMClient.ErrorCode rongErrorCode) {
        loginFailed(rongErrorCode == RongIMClient.ErrorCode.TOKEN_INCORRECT ? RceErrorCode.USER_UNAUTHORIZED
                : rongErrorCode == RongIMClient.ErrorCode.NET_UNAVAILABLE ? RceErrorCode.NETWORK_ERROR
                : RceErrorCode.RONG_SERVER_FAILURE, null);
    }

    /** The user must log in again (told by the IM connection, the server or the screen lock). */
    public void reLogin(final ReLoginType type) {
        loginStatuses = null;
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    observer.onReLogin(type);
                }
            }
        });
    }

    private void loggedIn(final StaffInfo staffInfo, LoginStatus.LOGIN_STATUS status) {
        loginStatuses = Collections.singletonList(new LoginStatus(PLATFORM_MOBILE,
                status == null ? LoginStatus.LOGIN_STATUS.online : status, System.currentTimeMillis()));
        taskDispatcher().dispatchLoginSuccess(staffInfo.getUserId(), staffInfo);
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    observer.onLoginSuccess();
                }
            }
        });
    }

    private void loginFailed(final RceErrorCode code, final LoginInfo loginInfo) {
        RceLog.d(TAG, "login failed: " + code);
        taskDispatcher().dispatchLoginFail(code, loginInfo);
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    observer.onLoginFailure(code, loginInfo);
                }
            }
        });
    }

    private void notifyInactive() {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    observer.onInactive();
                }
            }
        });
    }

    private TaskDispatcher taskDispatcher() {
        return TaskManager.getInstance().getTaskDispatcher();
    }
}

package cn.rongcloud.rce;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.ui.utils.Const;

/**
 * Watches the login state for the whole app. When the user must log in again (signed in
 * elsewhere, token or password no longer valid) it says why, drops the cached login and starts
 * the app again from its launcher screen, marked as a re-login.
 */
public class LoginStatusManager implements AuthTask.LoginStateObserver {
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        AuthTask.getInstance().addLoginStateObserver(this);
    }

    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {
        int reason;
        switch (reLoginType) {
            case KICKED_BY_OTHER_CLIENT:
                reason = R.string.rce_kicked_by_other_client;
                break;
            case PASSWORD_CHANGED:
                reason = R.string.rce_password_changed_relogin;
                break;
            default:
                reason = R.string.rce_token_invalid_relogin;
                break;
        }
        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
        CacheTask.getInstance().clearAllCache();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(Const.RE_LOGIN, true);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
    }

    @Override
    public void onInactive() {
    }

    @Override
    public void onConnectSuccess() {
    }
}

/*
 * Lets a user choose a new password on first login and submits it together with the old password
 * passed in the launching intent. Watchers on the two fields enable the OK button only while both
 * hold text. A click then checks that the entries match and are 6 to 16 characters long before
 * calling AuthTask.changePassword. The callback either closes the screen, shows a toast or shows a
 * dialog, depending on the result. The back key is swallowed, and onCreate and onDestroy notify
 * AppAspect before running, using join point descriptors built once in the static initializer.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.callkit.BaseNoActionBarActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FirstLoginResetPwdActivity extends BaseNoActionBarActivity {

    /**
     * Filled by the static initializer before any instance exists; onCreate and onDestroy pair
     * them with the current instance to build a JoinPoint.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;
    private static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT = null;

    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * The three views are assigned in initView and stay null until onCreate has run.
     */
    private Button okBtn;
    private ClearWriteEditText newPwd;
    private ClearWriteEditText confirmPwd;

    static {
        initJoinPoints();
    }

    // Join point descriptors handed to the app aspect for the lifecycle callbacks
    private static void initJoinPoints() {
        Factory factory = new Factory("FirstLoginResetPwdActivity.java", FirstLoginResetPwdActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.login.FirstLoginResetPwdActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 38);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.login.FirstLoginResetPwdActivity", "", "",
                "", "void"), 175);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The aspect hook runs before super.onCreate, so it sees the activity before the base
        // class and the layout are set up.
        JoinPoint point = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_reset_pwd);
        // initView looks views up by id, so it must come after setContentView.
        initView();
    }

    private void initView() {
        newPwd = (ClearWriteEditText) findViewById(R.id.rce_login_reset_pwd);
        confirmPwd = (ClearWriteEditText) findViewById(R.id.rce_login_reset_confirm_pwd);
        okBtn = (Button) findViewById(R.id.rce_login_reset_pwd_ok);
        initClearEditTextListener();
        okBtn.setOnClickListener(resetPwd);
    }

    private void initClearEditTextListener() {
        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // OK is enabled only when both fields have text. This watcher checks its own new
                // text s and reads the other field: typing "a" here while the confirmation is
                // empty keeps OK disabled.
                if (s.length() < 1 || TextUtils.isEmpty(confirmPwd.getText())) {
                    okBtn.setEnabled(false);
                } else {
                    okBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //同时clear掉 confirmPwd
        newPwd.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View view) {
                // Clearing the new password also empties the confirmation, so the user must retype
                // both.
                confirmPwd.setText("");
            }
        });
        confirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the first watcher, with the roles of the two fields swapped.
                if (s.length() < 1 || TextUtils.isEmpty(newPwd.getText())) {
                    okBtn.setEnabled(false);
                } else {
                    okBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only okBtn is attached to this listener, but the view is still checked so no other view can
     * start a reset.
     */
    View.OnClickListener resetPwd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okBtn) {
                handleResetPwd();
            }
        }
    };

    private void handleResetPwd() {
        // The old password comes from the "login_oldPwd" extra of the launching intent and is
        // passed to changePassword unchecked.
        String oldPwd = getIntent().getStringExtra("login_oldPwd");
        getIntent().getStringExtra("login_account");
        String newPassword = newPwd.getText();
        String reNewPassword = confirmPwd.getText();

        // Equality is checked before length, so "abc" against "abd" reports a mismatch rather than
        // a format error.
        if (!newPassword.equals(reNewPassword)) {
            Utils.showErrorMessageToast(this, this.getString(R.string.rce_change_password_not_equal));
            return;
        }

        // Both strings must be 6 to 16 characters long: "12345" fails, "123456" passes.
        if (!isPasswordLengthValid(newPassword) || !isPasswordLengthValid(reNewPassword)) {
            Utils.showErrorMessageToast(this, this.getString(R.string.rce_password_format_error));
            return;
        }

        // The new password comes first and the old one second. Results arrive through the
        // callback's UI-thread methods, so they can show toasts and finish the activity directly.
        AuthTask.getInstance().changePassword(newPassword, oldPwd, new BooleanResultCallback() {

            @Override
            public void onTrueOnUiThread() {
                RceLog.d(TAG, "changePwdSuccess");
                Toast.makeText(FirstLoginResetPwdActivity.this, getString(R.string.rce_change_password_relogin), Toast.LENGTH_LONG).show();
                // On success the user is told to log in again and this screen closes.
                backToLogin();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                super.onFalseOnUiThread(rceErrorCode);
                RceLog.d(TAG, "changePwdFail: " + rceErrorCode);
                // Any failure records in the cache that the first-login reset did not succeed,
                // before the error code picks the reaction.
                CacheTask.getInstance().setFirstResetPwdSuccess(false);
                // A mismatched or invalid old password, or any unlisted error, shows a toast and
                // closes the screen. A format error keeps the screen open for another try, and a
                // network error shows a non-cancelable dialog.
                if (rceErrorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH) ||
                        rceErrorCode.equals(RceErrorCode.USER_OLD_PASSWORD_INVALID)) {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_has_changed_password));
                    backToLogin();
                } else if (rceErrorCode.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)) {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_password_format_error));
                } else if (rceErrorCode.equals(RceErrorCode.NETWORK_ERROR)) {
                    showDialog(getString(R.string.rce_group_network_error));
                } else {
                    Utils.showErrorMessageToast(FirstLoginResetPwdActivity.this, getString(R.string.rce_change_password_error_prompt));
                    backToLogin();
                }

            }

        });
    }

    /**
     * Null or empty input returns false before any length is read.
     */
    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= 6 && password.length() <= 16;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the reset step can't be skipped
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Consuming the first press blocks the back key. Events with a repeat count above zero
            // fall through to super.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // As in onCreate, the aspect is notified before the log line and super.onDestroy.
        JoinPoint point = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(point);
        RceLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void backToLogin() {
        // Only finishes this activity; it starts no other screen itself.
        finish();
    }

    private void showDialog(String msg) {
        // The dialog closes only through its positive button, because disableCancel and
        // setCancelable(false) block back presses and outside taps.
        final PromptDialog dialog = PromptDialog.newInstance(this, msg);
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {

            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.disableCancel();
        dialog.setCancelable(false);
        dialog.show();
    }

}

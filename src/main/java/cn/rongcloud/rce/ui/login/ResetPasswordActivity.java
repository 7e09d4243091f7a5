/*
 * Runs the reset in two steps. sendCode checks the mobile number, starts a sixty-second countdown
 * on the send button and asks for a texted code through requestCode. resetPassword validates the
 * code and the new password, then sends them through submit. The countdown and the send button are
 * shared state: stopCountdown cancels the timer and re-enables the button when the timer ends or
 * the code request fails. onDestroy also cancels the timer. requestCode, codeRefusedMessage,
 * doneMessage and submit are protected hooks that a subclass can replace.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

/**
 * 找回密码: a verification code is texted to the staff member's mobile number; with it a new
 * password is set, and the user logs in again with that.
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sixty seconds in milliseconds: how long the send button stays disabled after a code is asked
     * for.
     */
    private static final long CODE_INTERVAL = 60 * 1000L;
    private ClearWriteEditText mobileEdit;
    private ClearWriteEditText codeEdit;
    protected ClearWriteEditText nameEdit;
    private ClearWriteEditText passwordEdit;
    private ClearWriteEditText confirmEdit;
    private TextView sendCodeView;
    /** Counts the minute before another code may be asked for. */
    private final CountDownTimer countdown = new CountDownTimer(CODE_INTERVAL, 1000L) {
        @Override
        public void onTick(long untilFinished) {
            // The timer ticks every second with the remaining milliseconds, and dividing by 1000
            // shows whole seconds: 42500 ms left shows 42. sendCodeView is set in onCreate, which
            // always runs before the timer can be started.
            sendCodeView.setText(getString(R.string.rce_reset_code_wait, untilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // When the minute is up, the label and the enabled state of the send button are
            // restored.
            stopCountdown();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_reset_password);
        mobileEdit = (ClearWriteEditText) findViewById(R.id.rce_reset_mobile);
        codeEdit = (ClearWriteEditText) findViewById(R.id.rce_reset_code);
        nameEdit = (ClearWriteEditText) findViewById(R.id.rce_register_name);
        passwordEdit = (ClearWriteEditText) findViewById(R.id.rce_reset_pwd);
        confirmEdit = (ClearWriteEditText) findViewById(R.id.rce_reset_confirm_pwd);
        sendCodeView = (TextView) findViewById(R.id.tv_reset_send_code);
        Button okButton = (Button) findViewById(R.id.rce_reset_pwd_ok);
        sendCodeView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_reset_password);
    }

    /** Asks the server to text a code to the mobile number. */
    protected void requestCode(String mobile, BooleanResultCallback callback) {
        AuthTask.getInstance().sendResetPasswordCode(mobile, callback);
    }

    /** Why the server texted no code. */
    protected int codeRefusedMessage() {
        return R.string.rce_reset_mobile_not_found;
    }

    /** Said when the form went through. */
    protected int doneMessage() {
        return R.string.rce_change_password_relogin;
    }

    /** Sends the form with the texted code. */
    protected void submit(String mobile, String code, String password, BooleanResultCallback callback) {
        AuthTask.getInstance().resetPassword(mobile, code, password, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reset_send_code) {
            sendCode();
        } else if (v.getId() == R.id.rce_reset_pwd_ok) {
            resetPassword();
        }
    }

    private void sendCode() {
        String mobile = mobileEdit.getText().trim();
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, R.string.rce_reset_input_mobile, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled and the countdown started before the request is sent, so taps
        // while waiting send nothing more. If the request fails, the countdown is stopped so the
        // user can try again at once.
        sendCodeView.setEnabled(false);
        countdown.start();
        requestCode(mobile, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(ResetPasswordActivity.this, R.string.rce_reset_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // A network error gets its own text. Every other failure shows codeRefusedMessage,
                // which in this class is the number-not-found text.
                Utils.showErrorMessageToast(ResetPasswordActivity.this, getString(errorCode == RceErrorCode.NETWORK_ERROR
                        ? R.string.rce_network_error : codeRefusedMessage()));
                stopCountdown();
            }
        });
    }

    private void resetPassword() {
        String mobile = mobileEdit.getText().trim();
        String code = codeEdit.getText().trim();
        // Only the mobile number and the code are trimmed. The password and its confirmation are
        // compared as typed, so leading or trailing spaces count toward the length.
        String password = passwordEdit.getText();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.rce_reset_input_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order and stop at the first failure: a missing mobile number or code,
        // then a confirmation mismatch, then the length.
        if (!password.equals(confirmEdit.getText())) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_change_password_not_equal));
            return;
        }
        // Accepted lengths are 6 through 16 inclusive: a 5-character password is refused here,
        // while 6 and 16 pass.
        if (password.length() < 6 || password.length() > 16) {
            Utils.showErrorMessageToast(this, getString(R.string.rce_password_format_error));
            return;
        }
        submit(mobile, code, password, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(ResetPasswordActivity.this, doneMessage(), Toast.LENGTH_LONG).show();
                // The screen closes after showing the long toast from doneMessage.
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                // A general error text is the fallback. A wrong or expired code, a password format
                // refused by the server, and a network error each get their own message.
                int message = R.string.rce_change_password_error_prompt;
                if (errorCode == RceErrorCode.USER_VERIFY_CODE_ERROR || errorCode == RceErrorCode.USER_VERIFY_CODE_OVER_TIME) {
                    message = R.string.rce_reset_code_error;
                } else if (errorCode == RceErrorCode.USER_PASSWORD_FORMAT_ERROR) {
                    message = R.string.rce_password_format_error;
                } else if (errorCode == RceErrorCode.NETWORK_ERROR) {
                    message = R.string.rce_network_error;
                }
                Utils.showErrorMessageToast(ResetPasswordActivity.this, getString(message));
            }
        });
    }

    private void stopCountdown() {
        countdown.cancel();
        sendCodeView.setEnabled(true);
        sendCodeView.setText(R.string.rce_reset_send_code);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so it does not tick into the views of a destroyed activity.
        countdown.cancel();
        super.onDestroy();
    }
}

/*
 * Changes the account password using three fields: current, new and confirmation. Text watchers on
 * all three clear the prompt and make the OK text in the action bar active once every field has at
 * least six characters. Tapping OK checks the input in a fixed order and shows the first problem
 * in an inline prompt. If every check passes, AuthTask.changePassword is called, and its failure
 * code is mapped to a prompt message. The OK text view is created in onCreateActionBar, and both
 * setOptionsTextEnable and the watchers rely on it.
 */
package cn.rongcloud.rce.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;

public class SetPasswordActivity extends BaseActivity {

    private ClearWriteEditText originalPasswordClearWriteEditText;
    private ClearWriteEditText newPasswordClearWriteEditText;
    private ClearWriteEditText newPasswordConfirmClearWriteEditText;
    private TextView optionsTextView;
    /**
     * Inline TextView for every validation and server error message; it is made visible on the
     * first error, and after that edits only clear its text.
     */
    private TextView infoPromptToast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_password);
        View contentView = findViewById(R.id.ll_content);
        contentView.setBackgroundColor(getResources().getColor(R.color.color_white));
        originalPasswordClearWriteEditText = (ClearWriteEditText) findViewById(R.id.originPassword);
        newPasswordClearWriteEditText = (ClearWriteEditText) findViewById(R.id.newPassword);
        newPasswordConfirmClearWriteEditText = (ClearWriteEditText) findViewById(R.id.confirmPassword);
        infoPromptToast = (TextView) findViewById(R.id.changePasswordToast);

        initEditTextListener();
    }

    /**
     * Accepts 6 to 16 characters inclusive: 5 fails, 6 and 16 pass, 17 fails. Null or empty input
     * fails.
     */
    private boolean isPasswordLengthValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return password.length() >= 6 && password.length() <= 16;
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton imgBack = (ImageButton) v.findViewById(R.id.imgbtn_custom_nav_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) v.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_change_password_title);

        // Assigned only here, so setOptionsTextEnable and handleTextChanged need this method to
        // have run before they touch it.
        optionsTextView = (TextView) v.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_OK);
        // Starts inactive; the watchers turn it on once all three fields reach six characters.
        setOptionsTextEnable(false);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = originalPasswordClearWriteEditText.getText();
                String newPassword = newPasswordClearWriteEditText.getText().toString();
                String confirmPassword = newPasswordConfirmClearWriteEditText.getText().toString();
                // The checks run in order and stop at the first failure, so only one message
                // shows. Only the new and confirmation values are length-checked; the current
                // password is only checked for being empty. Example: new "abc12345" and confirm
                // "abc1234" pass the length check, then fail on the mismatch.
                if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    infoPromptToast.setVisibility(View.VISIBLE);
                    infoPromptToast.setText(R.string.rce_change_password_empty);
                    return;
                }
                if (!isPasswordLengthValid(newPassword) || !isPasswordLengthValid(confirmPassword)) {
                    infoPromptToast.setVisibility(View.VISIBLE);
                    infoPromptToast.setText(R.string.rce_password_format_error);
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    infoPromptToast.setVisibility(View.VISIBLE);
                    infoPromptToast.setText(R.string.rce_change_password_not_equal);
                    return;
                }
                // A new password equal to the current one is refused before any request is made.
                if (oldPassword.equals(newPassword)) {
                    infoPromptToast.setVisibility(View.VISIBLE);
                    infoPromptToast.setText(R.string.rce_change_password_equal);
                    return;
                }
                // The new password is the first argument and the current password the second.
                AuthTask.getInstance().changePassword(newPassword, oldPassword, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // On success only the keyboard is hidden; the screen stays open and the
                        // fields keep their text.
                        hideKeyBoard();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode code) {
                        // The base handling runs before the prompt is filled in.
                        super.onFalseOnUiThread(code);
                        infoPromptToast.setVisibility(View.VISIBLE);
                        // Both a mismatch and an invalid old password are reported as a wrong
                        // current password. Any code not listed gets the generic message.
                        if(code.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)
                                || code.equals(RceErrorCode.USER_OLD_PASSWORD_INVALID)){
                            infoPromptToast.setText(R.string.rce_original_password_error);
                        }else if(code.equals(RceErrorCode.USER_PASSWORD_FORMAT_ERROR)){
                            infoPromptToast.setText(R.string.rce_password_format_error);
                        }else if(code.equals(RceErrorCode.NETWORK_ERROR)){
                            infoPromptToast.setText(getString(R.string.rce_group_network_error));
                        }else{
                            infoPromptToast.setText(R.string.rce_change_password_error_prompt);
                        }
                    }
                });
            }
        });
    }


    /**
     * Empties the prompt text but keeps the view visible, so its space stays in the layout.
     */
    private void hidePromptToast() {
        if (infoPromptToast.getVisibility() == View.VISIBLE) {
            infoPromptToast.setText(null);
        }
    }

    /**
     * All three watchers do the same work on every edit: clear the prompt, then check again
     * whether OK should be active.
     */
    private void initEditTextListener() {
        originalPasswordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hidePromptToast();
                handleTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        newPasswordClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hidePromptToast();
                handleTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        newPasswordConfirmClearWriteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hidePromptToast();
                handleTextChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void handleTextChanged() {
        String oldPassword = originalPasswordClearWriteEditText.getText();
        String newPassword = newPasswordClearWriteEditText.getText().toString();
        String confirmPassword = newPasswordConfirmClearWriteEditText.getText().toString();
        // Only the minimum of six characters is checked here. A 17-character new password still
        // makes OK active, and the click then reports the format error from isPasswordLengthValid.
        if (oldPassword.length() >= 6 && newPassword.length() >= 6 && confirmPassword.length() >= 6) {
            setOptionsTextEnable(true);
        } else {
            setOptionsTextEnable(false);
        }
    }

    private void setOptionsTextEnable(boolean isEnable) {
        // Turning it off only removes clickability and greys the colour; setEnabled is never
        // called on the view.
        optionsTextView.setClickable(isEnable);
        optionsTextView.setTextColor(isEnable?getResources().getColor(R.color.color_primary):getResources().getColor(R.color.color_button_blue_disabled));
    }

    @Override
    public void onBackClick() {
        // The keyboard is closed through the current-password field before the normal back
        // handling runs.
        Utils.closeKeyBoard(this, originalPasswordClearWriteEditText);
        super.onBackClick();
    }

    public void hideKeyBoard() {
        // Uses the confirmation field's window token. HIDE_NOT_ALWAYS leaves the keyboard up if it
        // was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newPasswordConfirmClearWriteEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

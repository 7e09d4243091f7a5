package cn.rongcloud.rce.ui.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.ui.login.ResetPasswordActivity;

/**
 * 注册: the same form as finding a password, with a name; a code is texted to a mobile number that
 * has no account yet, and the mobile number becomes the new account.
 */
public class RegisterActivity extends ResetPasswordActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nameEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_register);
    }

    @Override
    protected void requestCode(String mobile, BooleanResultCallback callback) {
        AuthTask.getInstance().sendRegisterCode(mobile, callback);
    }

    @Override
    protected int codeRefusedMessage() {
        return R.string.rce_register_mobile_used;
    }

    @Override
    protected int doneMessage() {
        return R.string.rce_register_done;
    }

    @Override
    protected void submit(String mobile, String code, String password, BooleanResultCallback callback) {
        AuthTask.getInstance().register(mobile, code, nameEdit.getText().trim(), password, callback);
    }
}

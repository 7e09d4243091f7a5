/*
 * Account and password login screen. onCreate registers for EventBus, asks for storage write
 * permission (asking again after each plain denial) and clears the IM cache; initData clears
 * stored user data and push alias and tags, then wires the inputs. Text watchers strip spaces from
 * both fields and switch the login image between active and gray depending on whether both fields
 * hold text. doLogin shows a loading dialog and hands the credentials to LoginManager; the outcome
 * comes back as an EventCommon, where "event_login_fail" closes the dialog and
 * "event_login_success" also opens the home screen. Both fields are cleared in onStop.
 */
package com.calsalia.ecloud.login.mvp.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import cn.rongcloud.rce.im.IMOptionUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.widget.LoadingDialog;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.jpush.JPushUtil;
import com.calsalia.ecloud.login.LoginManager;
import com.calsalia.ecloud.login.mvp.contract.LoginContract;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.router.ARouterManageUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.edittext.CustomInputEdittext;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/longfor/login/LoginActivity")
public class LoginActivity extends BaseMvpActivity implements LoginContract.ILoginView {

    private CustomInputEdittext mEtAccount;
    private CustomInputEdittext mEtPassword;
    private ImageView mIvLogin;

    private LoadingDialog mLoadingDialog;

    /**
     * The only permission requested by requestMustPermissions.
     */
    private final String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so login events, including those posted from
        // DeviceBindingActivity, reach this screen while it exists.
        EventBusUtils.register(this);
        requestMustPermissions();
        IMOptionUtil.imClearCache();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing triggers the input watchers, which gray the login image again and hide the
        // account clear button.
        mEtAccount.setText("");
        mEtPassword.setText("");
    }

    private void requestMustPermissions() {
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            @SuppressLint("CheckResult")
            public void onRequestPermissionSuccess() {
            }

            @Override
            @SuppressLint("CheckResult")
            public void onRequestPermissionFailure(List<String> permissions) {
                // Each plain denial starts a fresh request, so the prompt repeats until the
                // permission is granted or never-ask-again is chosen.
                requestMustPermissions();
            }

            @Override
            @SuppressLint("CheckResult")
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                // After never-ask-again only this toast appears and no further request is made.
                ToastUtils.showShort(mContext.getResources().getText(R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(this), needPermissions);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN delivery keeps the dialog dismissal and navigation on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon messageEvent) {
        if (messageEvent == null) {
            return;
        }

        String eventType = messageEvent.getType();
        // getType must not be null, since a switch on a null String throws NullPointerException;
        // types other than the two below are ignored.
        switch (eventType) {
            case "event_login_fail":
                mLoadingDialog.dismiss();
                break;
            case "event_login_success":
                mLoadingDialog.dismiss();
                ARouterManageUtil.startActivityForPath(this, "/longfor/main/HomeActivity", true);
                break;
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        mEtAccount = findViewById(R.id.et_account_input);
        mEtPassword = findViewById(R.id.et_password_input);
        mIvLogin = findViewById(R.id.iv_login);
        mLoadingDialog = new LoadingDialog(this, "登录中...");
    }

    @Override
    protected void initData() {
        // Runs whenever this screen's data is initialised, so no earlier user's data or push alias
        // survives on reaching login.
        UserInfoManager.clearUserData();
        JPushUtil.clearAliasAndTag(getApplicationContext());
        mIvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        mEtAccount.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAccount();
            }
        });

        // Starts hidden; a null tag on the right button means the hidden state.
        showPassword(false);
        mEtPassword.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap finds no tag and shows the password; later taps read the stored
                // shown flag and flip it, e.g. true becomes false and hides the content.
                Object tag = view.getTag();
                if (tag == null) {
                    view.setTag(true);
                    showPassword(true);
                } else {
                    boolean shown = (boolean) tag;
                    view.setTag(!shown);
                    showPassword(!shown);
                }
            }
        });

        mEtAccount.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                changeLoginButtonBackground();
                // Setting the stripped text calls this watcher again, but the second pass finds no
                // space and stops, e.g. "ab c" becomes "abc" after one extra call.
                if (containsSpace(charSequence.toString())) {
                    mEtAccount.setText(removeSpaces(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the account field has text.
                if (TextUtils.isEmpty(mEtAccount.getText())) {
                    mEtAccount.hideRightBtn();
                } else {
                    mEtAccount.showRightBtn();
                }
            }
        });
        mEtPassword.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                changeLoginButtonBackground();
                if (containsSpace(charSequence.toString())) {
                    mEtPassword.setText(removeSpaces(charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //判断是否输入的是空字符
    public boolean containsSpace(String str) {
        // Looks only for the plain space character, not tabs or other whitespace.
        if (str.contains(" ")) {
            return true;
        }
        return false;
    }

    //去除所有空字符串
    public String removeSpaces(String str) {
        // Removes every space, e.g. " a b " gives "ab".
        str = str.replace(" ", "");
        return str;
    }

    @Override
    public void doLogin() {
        String Account = mEtAccount.getText().trim();
        String password = mEtPassword.getText().trim();

        // possibilityToLogin tests the raw text and the two checks test the trimmed text, so both
        // trimmed values must be non-empty to proceed.
        if (possibilityToLogin() && !checkAccount(Account) && !checkPassword(password)) {
            Account.replace(" ", "");
            password.replace(" ", "");
            mLoadingDialog.show();
            // No result returns here; the dialog stays up until threadMode receives a login event.
            LoginManager.instance().login(Account, password);
        }
    }

    @Override
    public void setAccount(String account) {
        mEtAccount.setText(account);
    }

    @Override
    public boolean checkAccount(String account) {
        return TextUtils.isEmpty(account);
    }

    @Override
    public boolean checkPassword(String password) {
        return TextUtils.isEmpty(password);
    }

    /**
     * Uses the untrimmed field text; changeLoginButtonBackground relies on it too.
     */
    private boolean possibilityToLogin() {
        return !TextUtils.isEmpty(mEtAccount.getText()) && !TextUtils.isEmpty(mEtPassword.getText());
    }

    private void clearAccount() {
        setAccount("");
        mEtAccount.hideRightBtn();
    }

    private void clearPassword() {
        mEtPassword.setText("");
    }

    /**
     * Called from both input watchers on every text change.
     */
    private void changeLoginButtonBackground() {
        if (possibilityToLogin()) {
            mIvLogin.setImageResource(R.mipmap.lx_login);
        } else {
            mIvLogin.setImageResource(R.mipmap.lx_login_gray);
        }
    }

    /**
     * Sets the right-button icon to match the visibility state of the password.
     */
    private void showPassword(boolean show) {
        if (show) {
            mEtPassword.setRightBtnRes(R.mipmap.lx_login_show_password);
            mEtPassword.showContent();
        } else {
            mEtPassword.setRightBtnRes(R.mipmap.lx_login_hide_password);
            mEtPassword.hideContent();
        }
    }
}

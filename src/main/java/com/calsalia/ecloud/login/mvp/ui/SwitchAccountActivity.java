/*
 * Lets a user whose account is already stored sign in again by typing only the password, or switch
 * to the full login screen. Start-up clears stored user data and the push alias and tag, then
 * shows the account read from the token bean. The password field drives the login button image and
 * a visibility toggle. Tapping the button calls LoginManager and shows a loading dialog; the
 * result comes back asynchronously as an EventCommon on EventBus, which closes the dialog and, on
 * success, routes to the home screen.
 */
package com.calsalia.ecloud.login.mvp.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter finds this activity by this path string, so any caller must use exactly the same text.
 */
@Route(path = "/longfor/switchAccount/SwitchAccountActivity")
public class SwitchAccountActivity extends BaseMvpActivity implements LoginContract.ISwitchAccountView {


    private TextView mUserName;
    private TextView mSwitchAccount;
    private CustomInputEdittext mEtPassword;
    private ImageView mLoginBtn;
    /**
     * Created in initView and shown by doLogin; the event handler dismisses it, so it must exist
     * before any login event arrives.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_account;
    }

    /**
     * No presenter is set up; doLogin calls LoginManager directly and results arrive through
     * EventBus.
     */
    @Override
    protected void initPresenter() {

    }

    /**
     * 注册EventBus
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy bound the period in which threadMode
        // can receive events.
        EventBusUtils.register(this);
    }

    /**
     * 解注册EventBus
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching a screen being
        // torn down.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * 广播分发处理
     *
     * @param eventCommon
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon eventCommon) {
        // Runs on the main thread, as the dialog and navigation calls need; event types other than
        // the two login results are ignored.
        if (null == eventCommon)
            return;
        switch (eventCommon.getType()) {
            case "event_login_success":
                mLoadingDialog.dismiss();
                // Only a successful login leaves this screen; a failure just closes the dialog so
                // the user can try again.
                ARouterManageUtil.startActivityForPath(SwitchAccountActivity.this, "/longfor/main/HomeActivity", true);
                break;
            case "event_login_fail":
                mLoadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        mUserName = findViewById(R.id.tv_user_name);
        mSwitchAccount = findViewById(R.id.tv_switch_account);
        mEtPassword = findViewById(R.id.et_password_input);
        mLoginBtn = findViewById(R.id.iv_login);
        mLoadingDialog = new LoadingDialog(this, "登录中...");
    }

    /**
     * setAccount runs after the clearing calls and reads the account through
     * UserInfoManager.getTokenBean(), as doLogin does later.
     */
    @Override
    protected void initData() {
        // 清除用户信息
        UserInfoManager.clearUserData();
        // 极光推送 删除JPUSH 别名
        JPushUtil.clearAliasAndTag(getApplicationContext());

        // 设置文本
        setAccount();

        // 登录按钮点击设置
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // 初始默认隐藏密码
        showPassword(false);
        // 密码可见控制
        mEtPassword.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第一次点击，Tag为空
                if (v.getTag() == null) {
                    // The tag stores whether the password is visible; with no tag yet the field is
                    // hidden, so the first tap shows it.
                    v.setTag(true);
                    showPassword(true);
                } else {
                    // Each later tap flips the stored flag and applies it, e.g. true becomes false
                    // and the password is masked again.
                    boolean selected = (boolean) v.getTag();
                    v.setTag(!selected);
                    showPassword(!selected);
                }
            }
        });

        // 设置密码框监听
        mEtPassword.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshing on every change keeps the button image in step with the field, e.g.
                // deleting the last character turns it gray.
                changeLoginButtonBackground();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });

    }

    /**
     * 控制密码隐藏与否<br>
     * selected = true 可见密码<br>
     * selected = false 不可见密码<br>
     * selected 当前密码框状态
     *
     * @param selected
     */
    private void showPassword(boolean selected) {
        if (selected) {
            mEtPassword.setRightBtnRes(R.mipmap.lx_login_show_password);
            mEtPassword.showContent();
        } else {
            mEtPassword.setRightBtnRes(R.mipmap.lx_login_hide_password);
            mEtPassword.hideContent();
        }
    }


    @Override
    public void doLogin() {
        // The account is not typed on this screen; it comes from the stored token bean, the same
        // source setAccount displays.
        String accountStr = UserInfoManager.getTokenBean().getLxAccount();
        String pwdStr = mEtPassword.getText();
        // checkAccount and checkPassword return true when their value is empty, so an empty
        // account or password stops the attempt before the dialog shows.
        if (!possibilityToLogin() || checkAccount(accountStr) || checkPassword(pwdStr))
            return;
        // The dialog stays up until a login success or fail event dismisses it in threadMode.
        mLoadingDialog.show();
        LoginManager.instance().login(accountStr, pwdStr);
    }

    /**
     * 改变按钮背景颜色
     */
    private void changeLoginButtonBackground() {
        // 根据能否登录改变按钮背景色
        if (possibilityToLogin()) {
            mLoginBtn.setImageResource(R.mipmap.lx_login);
        } else {
            mLoginBtn.setImageResource(R.mipmap.lx_login_gray);
        }
    }

    /**
     * 检查账号输入是否为空
     */

    @Override
    public boolean checkAccount(String account) {
        // True means the account is null or empty, the opposite sense from possibilityToLogin.
        return TextUtils.isEmpty(account);
    }

    /**
     * 检查密码是否已输入
     *
     * @return
     */
    private boolean possibilityToLogin() {
        return !TextUtils.isEmpty(mEtPassword.getText());
    }

    @Override
    public void setAccount() {
        String account = UserInfoManager.getTokenBean().getLxAccount();
        // Formats "Hi! " plus the account; String.format prints a null account as the text null.
        mUserName.setText(String.format("Hi! %s", account));
    }

    @Override
    public boolean checkPassword(String pwd) {
        return TextUtils.isEmpty(pwd);
    }

    @Override
    public void switchAccount() {
        // Opens the full login screen by route path so a different account can be entered.
        ARouterManageUtil.startActivityForPath(SwitchAccountActivity.this, "/longfor/login/LoginActivity", true);
    }

}

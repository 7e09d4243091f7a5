/*
 * Runs the account-and-password login screen and reacts to the outcomes that AuthTask reports back
 * through the LoginStateObserver callbacks. Tapping the button or pressing Done on the keyboard
 * goes through login(), which opens LoadingDataActivity, shows the loading dialog, saves the typed
 * account and password in fields, and starts the AuthTask login. A later onConnectSuccess chooses
 * between the home screen and the first-login password change, and it uses those saved fields.
 * onLoginFailure maps each error code to a toast or a retry dialog. A layout listener scrolls the
 * form when the content height changes, so that the view with id target stays in view.
 */
package cn.rongcloud.rce.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.register.RegisterActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PwdErrorDialog;
import cn.rongcloud.rce.update.UpdateApp;

public class LoginActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver {
    private final String TAG = getClass().getSimpleName();
    private ClearWriteEditText loginAccount, loginPwd;
    private Button loginButton;
    private TextView tv_forget_password,tv_register_newuser;
    /**
     * Prefilled from the cached account in onCreate, then overwritten by each login() call.
     * onConnectSuccess passes these values on to the first-login password screen.
     */
    private String account = "";
    private String pwd = "";
    /**
     * Created once in onCreate. It is shown by login(), and dismissed on failure, on an inactive
     * account, and in onDestroy.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RceLog.d(TAG, "onCreate");
        setContentView(R.layout.rce_activity_login);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   onLoginClick();
                                               }
                                           }
        );
        loginAccount = findViewById(R.id.loginAccount);
        loginPwd =  findViewById(R.id.loginPwd);
        loginPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is consumed (returns true) even when the input is invalid, so the keyboard
                // gets no other Done handling. When the input is invalid, isInputValid(true) shows
                // the reason as a toast.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isInputValid(true)){
                        onLoginClick();
                    }
                    return true;
                }
                return false;
            }
        });

        // A re-login first drops the cached data and every registered login observer. Only this
        // screen is registered again on the next line, so screens left from the previous session
        // stop receiving callbacks.
        if (getIntent().getBooleanExtra(Const.RE_LOGIN, false)){
            CacheTask.getInstance().clearAllCache();
            AuthTask.getInstance().clearLoginStateObserver();
        }
        AuthTask.getInstance().addLoginStateObserver(this);
        if (!TextUtils.isEmpty(CacheTask.getInstance().getAccount())) {
            account = CacheTask.getInstance().getAccount();
        }
        loginAccount.setText(account);
        initClearEditTextListener();

        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_register_newuser = (TextView) findViewById(R.id.tv_register_newuser);
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        tv_register_newuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        //根据配置显示注册
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_REGISTRATION)) {
            // When registration is disabled, the forget-password link is centred in place of the
            // pair. If SMS is also disabled, the next block hides that link too, and neither link
            // is shown.
            tv_register_newuser.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tv_forget_password.setLayoutParams(lp);
        }

        //根据配置显示忘记密码
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_SMS_ENABLE)) {
            // Mirror of the block above: hides the reset-password link and centres the register
            // link instead.
            tv_forget_password.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            tv_register_newuser.setLayoutParams(lp);
        }

        loadingDialog = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_logging));
        UpdateApp.checkUpdate(this, null);
        // Must run after setContentView, because it looks up android.R.id.content and its first
        // child.
        cooperateWithSoftInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not just once, so the keyboard stays hidden each time this
        // screen comes back to the front, for example after returning from the register or reset
        // screens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Does nothing unless the layout's root child is a ScrollView that contains a view with id
     * target. Otherwise it registers a global layout listener that compares content heights and
     * scrolls the ScrollView by the shift of the target's visible bottom.
     */
    private void cooperateWithSoftInput(final Activity targetActivity) {
        final ViewGroup contentView = (ViewGroup) targetActivity.findViewById(android.R.id.content);
        View view = contentView.getChildAt(0);
        if (!(view instanceof ScrollView)) {
            return;
        }
        final ScrollView scrollView = (ScrollView) view;
        final View targetView = scrollView.findViewById(R.id.target);
        if (targetView == null) {
            return;
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Height recorded at the first height change after the initial layout. Later
                    // heights are compared against this baseline, not against the initial height.
                    private int originalContentHeight;

                    // Visible bottom of the target, captured together with originalContentHeight.
                    // It is the reference that properlyScroll measures the shift against.
                    private int originalTargetVisibleBottom;

                    // Last height seen. A value of 0 means no layout has been observed yet, so the
                    // first callback only records the height.
                    private int preContentHeight;

                    @Override
                    public void onGlobalLayout() {

                        int currentContentHeight = contentView.getHeight();

                        // firstly, invoked after constructed.
                        if (preContentHeight == 0) {
                            preContentHeight = currentContentHeight;
                            return;
                        }

                        // height unchanged, ignore it
                        if (preContentHeight == currentContentHeight) {
                            return;
                        }

                        // it is used to compare
                        if (originalContentHeight == 0) {
                            // Example: the first layout gives 1800, so pre becomes 1800. The next
                            // layout gives 1100, so original becomes 1100 and the target's bottom
                            // is saved. No scroll happens on this pass.
                            originalContentHeight = currentContentHeight;
                            preContentHeight = currentContentHeight;
                            originalTargetVisibleBottom = getViewVisibleBottom(targetView);
                            return;
                        }

                        // content shrank, soft keyboard is opened
                        boolean keyboardStateChanged = originalContentHeight - currentContentHeight > 0;
                        // Continuing the example: a height of 900 gives 1100 - 900 = 200 > 0, so
                        // the form scrolls. Heights of 1100 or more (for example 1800) give a
                        // difference of 0 or less and do nothing except update pre.
                        if (keyboardStateChanged) {
                            properlyScroll();
                        }
                        preContentHeight = currentContentHeight;
                    }

                    private void properlyScroll() {

                        int currentTargetVisibleBottom = getViewVisibleBottom(targetView);
                        // A positive offset means the target's visible bottom moved up, so
                        // smoothScrollBy scrolls the content forward by that many pixels.
                        final int offset = originalTargetVisibleBottom - currentTargetVisibleBottom;

                        // still is the previous state, the same height
                        if (offset == 0) {
                            return;
                        }
                        // The scroll is delayed by 500 ms, and offset is captured now rather than
                        // measured again when the Runnable runs.
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollBy(0, offset);
                            }
                        }, 500L);
                    }

                    // getLocalVisibleRect fills the rect in the view's own coordinates, so bottom
                    // is how far down the view is visible, not a position on screen.
                    private int getViewVisibleBottom(View targetView) {
                        Rect outRect = new Rect();
                        targetView.getLocalVisibleRect(outRect);
                        return outRect.bottom;
                    }
                }
        );

    }

    @Override
    public void onLoginSuccess() {
        RceLog.d(TAG, "onLoginSuccess");
        // Clears the pattern-lock restriction right after authentication, before onConnectSuccess
        // sends the user onward.
        unlock();     //登录之后把pattern_lock的限制去掉.
    }

    @Override
    public void onConnectSuccess() {
        RceLog.d(TAG, "onConnectSuccess");
        int pwdResetTime = CacheTask.getInstance().getPwdSecurity();

        //密码安全状态与配置的密码等级均为0时，进入首次登录修改密码页面
        int passwordSecurityLevel = FeatureConfigManager.getInstance().getPasswordSecurityLevel();
        // The first-login password change screen opens only when both the cached password security
        // value and the configured level are 0. If either is non-zero, the module's home opens.
        // The account and password passed on are the ones captured by the last login() call.
        if (pwdResetTime != 0 || passwordSecurityLevel != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else{
            Intent intent = new Intent(LoginActivity.this, FirstLoginResetPwdActivity.class);
            intent.putExtra("login_oldPwd",pwd);
            intent.putExtra("login_account",account);
            startActivity(intent);
            LoginActivity.this.finish();
        }
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        RceLog.d(TAG, "onLoginFailure : " + errorCode);
        loadingDialog.dismiss();
        // Both not-found codes show the same generic "enter again" message.
        if (errorCode.equals(RceErrorCode.USER_NOT_FOUND) || errorCode.equals(RceErrorCode.STAFF_NOT_FOUND)){
            Utils.showErrorMessageToast(LoginActivity.this,getString(R.string.rce_account_input_again));  //账号或密码输入错误
        } else if (errorCode.equals(RceErrorCode.USER_ACCOUNT_LOCKED)) {
            // The unlock time is read as milliseconds and reduced to whole minutes by integer
            // division. For example, 150000 ms gives 150000 / 1000 / 60 = 2, so any remainder is
            // dropped.
            long left_minutes = loginInfo.getUnlockExpiredTime() / 1000 / 60;
            final String errors = getString(R.string.rce_pwd_errors) + left_minutes + getString(R.string.rce_pwd_unlock_time);
            showErrorMessageDialog(getString(R.string.rce_pwd_know), errors,true );
        } else if (errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
            // -1 marks a missing loginInfo. That value falls through to the plain toast below.
            long left_times = -1;
            if (loginInfo != null) {
                left_times = loginInfo.getRetryCount();
            }
            // Only 2 or 3 remaining tries get the plural dialog, and exactly 1 gets the singular
            // text. The values 0, 4 or more, and -1 all fall to the generic account-or-password
            // toast.
            if (left_times < 4 && left_times > 1) {
                final String errors =  getString(R.string.rce_pwd_locked) + left_times + getString(R.string.rce_pwd_retry_time);
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), errors,false );
            } else if (left_times == 1){
                final String errors =  getString(R.string.rce_pwd_locked) + left_times + getString(R.string.rce_pwd_1_retry_time);
                showErrorMessageDialog(getString(R.string.rce_pwd_input_again), errors,false );
            } else {
                Utils.showErrorMessageToast(LoginActivity.this,getString(R.string.rce_pwd_account_error)); //帐号或密码错误
            }

        } else if (errorCode.equals(RceErrorCode.DEVICES_LOCKED)){   //用户同一账户登陆的设备数大于此账号能同时登陆的最大设备数
            Toast.makeText(LoginActivity.this,R.string.rce_account_is_locked,Toast.LENGTH_SHORT).show();
        } else {
            Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(errorCode, this));
        }

    }

    @Override
    public void onInactive() {
        // An inactive account reuses the message for USER_DISABLED and hides the loading dialog.
        // No navigation follows.
        Utils.showErrorMessageToast(this, ProviderConfig.getReminderMessage(RceErrorCode.USER_DISABLED, this));
        loadingDialog.dismiss();
    }

    /**
     * Re-login notices are ignored here, because this screen is already the login screen.
     */
    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {
        // do nothing.
    }


    private void onLoginClick() {
        login(LoginStatus.LOGIN_STATUS.online);
    }

    /**
     * Resets the pattern lock: input allowed, error count set to 0, and the lock manager moved to
     * UNLOCKED.
     */
    private void unlock() {

        PatternLockManager.setIsAllowed(this, true);
        PatternLockManager.setErrorCount(this, 0);
        LockManager.getInstance().setLockState(LockManager.UNLOCKED);
    }

    /**
     * LoadingDataActivity is started before the credentials are read and the login is sent. This
     * screen stays registered as an observer while that activity is on top, because onPause only
     * removes the observer when the screen is finishing.
     */
    private void login(LoginStatus.LOGIN_STATUS status) {
        Intent intent = new Intent(this, LoadingDataActivity.class);
        startActivity(intent);
        loadingDialog.show();
        // Saved in the fields because onConnectSuccess runs later and forwards these exact values.
        account = loginAccount.getText();
        pwd = loginPwd.getText();
        RceLog.d(TAG, "login account " + account);
        AuthTask.getInstance().login(account, pwd, status);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Here the observer is removed only when the screen is finishing. A screen that is merely in
        // the background keeps receiving login callbacks.
        if (isFinishing()) {
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.d(TAG, "onDestroy");
        // Removed again here even though onPause may already have done it. This covers a destroy
        // that happens without a finishing pause.
        AuthTask.getInstance().removeLoginStateObserver(this);
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both text fields recheck isInputValid(false) on every change, so the button's enabled state
     * follows the input without showing toasts.
     */
    private void initClearEditTextListener() {
        loginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing the account with the clear control also empties the password.
        loginAccount.addTextClearListener(new ClearWriteEditText.OnTextClearListener() {
            @Override
            public void onTextClear(View s) {
                loginPwd.setText("");
            }
        });

        loginPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginButton.setEnabled(isInputValid(false));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Valid means a non-empty account and a password of at least 6 characters. The account is
     * checked first, so only one toast is shown. For example, an empty account with a 3-character
     * password shows only the account message. When isClick is false, it silently returns the
     * result.
     */
    private boolean isInputValid(boolean isClick) {
        if (TextUtils.isEmpty(loginAccount.getText())) {
            if (isClick) {
                Toast.makeText(this, R.string.rce_login_user_name_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        } else if (loginPwd.getText().length() < 6) {
            if (isClick) {
                Toast.makeText(this, R.string.rce_login_password_invalid, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    /**
     * When a view has focus, a finger lift hides the keyboard and returns the hide result, so
     * super.onTouchEvent is skipped for that event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getCurrentFocus() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
                return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first argument is the left-hand tip text and msg is the title. The positive button
     * always opens password reset. isClicked selects what the negative button does: true only
     * dismisses the dialog, and false leaves it open, clears the password and toggles the
     * keyboard.
     */
    private void showErrorMessageDialog(String leftErrors,String msg, boolean isClicked){
        final PwdErrorDialog pwdLockedDialog = new PwdErrorDialog(LoginActivity.this);
        pwdLockedDialog.setTitle(msg);
        pwdLockedDialog.setLeftTip(leftErrors);
        pwdLockedDialog.setButtonClickedListener(new PwdErrorDialog.OnButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void onNegativeButtonClicked() {
                if (isClicked){
                    pwdLockedDialog.dismiss();
                } else {
                    loginPwd.setText("");
                    forceSoftInputOut();
                }
            }
        });
        // Not cancelable, so back or an outside tap cannot close it. Only the buttons act.
        pwdLockedDialog.setCancelable(false);
        pwdLockedDialog.show();
    }
    /**
     * toggleSoftInput flips the keyboard's current state. It is called right after the password is
     * cleared so that the user can type again.
     */
    private void forceSoftInputOut(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }
}

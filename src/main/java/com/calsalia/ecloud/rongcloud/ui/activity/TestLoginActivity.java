/*
 * Standalone login screen that runs SDK setup and login as two separate steps. button3 marks the
 * screen as initialised and runs initConfig. That method syncs feature config from the server, or
 * uses the cached copy, then initialises tasks, provider config, lifecycle tracking and the lock
 * manager, and sets isSync. button2 logs in only when both flags are set. The outcome arrives
 * through LoginStateObserver callbacks, which are registered in onCreate and removed in onDestroy,
 * and a successful connection opens TestMainActivity.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.config.ConfigInfo;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.provider.ProviderConfig;
import cn.rongcloud.rce.ui.widget.LoadingDialog;

import com.calsalia.ecloud.rongcloud.R;

import io.rong.eventbus.EventBus;

public class TestLoginActivity extends AppCompatActivity implements AuthTask.LoginStateObserver {

    private LoadingDialog loadingDialog;
    private EditText etTel;
    private EditText etPassword;
    private boolean isInit;
    private boolean isSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so login callbacks reach this screen only
        // while it exists.
        AuthTask.getInstance().addLoginStateObserver(this);
        setContentView(R.layout.activity_test_login);

        loadingDialog = LoadingDialog.create(this);
        etTel = (EditText) findViewById(R.id.editText1);
        etPassword = (EditText) findViewById(R.id.editText2);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is allowed only after button3 has run and the server config is cached
                // or a sync has succeeded. isSync is set only in initConfig.
                if (isInit && isSync) {
                    loadingDialog.show();
                    String tel = etTel.getText().toString();
                    String password = etPassword.getText().toString();
                    AuthTask.getInstance().login(tel, password, LoginStatus.LOGIN_STATUS.online);
                    Log.e("login", "click");
                } else {
                    Toast.makeText(TestLoginActivity.this, "未初始化或服务未配置成功", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((Button) findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInit = true;
                initConfig();
            }
        });
    }

    private void initConfig() {
        // With a cached config, initialisation runs at once. Without one, it waits for the server
        // sync to succeed.
        if (!FeatureConfigManager.getInstance().isExistCache()) {
            FeatureConfigManager.getInstance().syncConfigFromServer(new Callback<ConfigInfo>() {
                @Override
                public void onSuccess(ConfigInfo result) {
                    // Both branches run the same four initialisation calls in the same order.
                    TaskManager.getInstance().initTasks();
                    ProviderConfig.init(getApplicationContext());
                    // init lock manager
                    ActivityLifecycleManager.getInstance().init(getApplicationContext());
                    LockManager.getInstance().init(getApplicationContext());

                    // isSync is set before the toast is posted, so login is allowed as soon as
                    // this line runs.
                    isSync = true;
                    // Toasts from the callback are posted to the SDK's UI handler instead of being
                    // shown from the callback directly.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TestLoginActivity.this, "同步服务配置成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onFail(RceErrorCode errorCode) {
                    // A failure leaves isSync false, so login stays blocked. Pressing button3
                    // again retries the sync.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TestLoginActivity.this, "网络错误请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            TaskManager.getInstance().initTasks();
            ProviderConfig.init(getApplicationContext());
            // init lock manager
            ActivityLifecycleManager.getInstance().init(getApplicationContext());
            LockManager.getInstance().init(getApplicationContext());

            isSync = true;
        }
    }

    @Override
    public void onLoginSuccess() {

        Log.e("login", "onLoginSuccess");
    }

    @Override
    public void onLoginFailure(RceErrorCode rceErrorCode, LoginInfo loginInfo) {
        loadingDialog.dismiss();
        Log.e("login", "onLoginFailure rceErrorCode :" + rceErrorCode.getValue());
    }

    @Override
    public void onInactive() {

        Log.e("login", "onInactive");
    }

    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {

        Log.e("login", "onReLogin");
    }

    @Override
    public void onConnectSuccess() {
        loadingDialog.dismiss();
        Log.e("login", "onConnectSuccess");
        // After a connection, the main screen replaces this one, so Back does not return to login.
        startActivity(new Intent(this, TestMainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AuthTask.getInstance().removeLoginStateObserver(this);
    }
}

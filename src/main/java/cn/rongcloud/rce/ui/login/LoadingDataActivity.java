/*
 * Shows a progress screen while AuthTask connects after login and closes it when the connection
 * settles. The activity registers as a login-state observer in onCreate and unregisters when
 * finishing or destroyed. On a successful connection it fills the bar to 100, then closes half a
 * second later with a fade. A login failure, inactivity or a relogin closes it immediately, while
 * login success alone does nothing.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.widget.LoadingProgressView;

import com.calsalia.ecloud.aspect.AppAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LoadingDataActivity extends BaseNoActionbarActivity implements AuthTask.LoginStateObserver {

    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;

    /**
     * Set in onCreate; onConnectSuccess writes to it.
     */
    LoadingProgressView progressView;

    static {
        initJoinPoints();
    }

    // Join point descriptor handed to the app aspect for onCreate
    private static void initJoinPoints() {
        Factory factory = new Factory("LoadingDataActivity.java", LoadingDataActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.login.LoadingDataActivity",
                "android.os.Bundle", "savedInstanceState", "", "void"), 21);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        // Registered here; removed in onPause when the activity is finishing, and in onDestroy.
        AuthTask.getInstance().addLoginStateObserver(this);
        setContentView(R.layout.rce_activity_loading_data);
        progressView = (LoadingProgressView) findViewById(R.id.rce_loading_progress_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering as soon as the activity is finishing stops AuthTask callbacks from
        // reaching a closing screen before onDestroy runs.
        if (isFinishing()) {
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        AuthTask.getInstance().removeLoginStateObserver(this);
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(RceErrorCode error, LoginInfo loginInfo) {
        finish();
    }

    @Override
    public void onInactive() {
        finish();
    }

    @Override
    public void onReLogin(ITask.ReLoginType type) {
        finish();
    }

    @Override
    public void onConnectSuccess() {
        progressView.setProgress(100);
        // new Handler() binds to the Looper of the thread calling onConnectSuccess. The 500 ms
        // delay leaves the full bar visible before the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                // Called right after finish so the closing transition uses the fade animations.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 500);

    }
}

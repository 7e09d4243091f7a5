/*
 * Asks the signed-in user to confirm a login on a desktop or web client, identified by a token and
 * a platform name taken from the launching Intent. A countdown of 300000 ms (5 minutes) starts in
 * onCreate. When it ends, onFinish marks the token invalid and asks QRCodeTask to reset it.
 * Confirming first checks that flag, then the IM connection state, and only then sends
 * confirmLogin, which closes the screen on success.
 */
package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.QRCodeTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.downtime.DownTimer;
import cn.rongcloud.rce.ui.utils.downtime.DownTimerListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class LoginToComputerActivity extends BaseActivity implements DownTimerListener {

    /**
     * Becomes true only when the countdown finishes. After that, the confirm button shows a
     * timeout toast instead of sending anything.
     */
    private boolean isInvalid;
    private String token;
    private TextView loginTextStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_login_to_computer);
        loginTextStatus = (TextView) findViewById(R.id.qr_login_txt);
        findViewById(R.id.cancel_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.qr_pager_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.qr_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in this order: the expired token first, then the IM connection, and only
                // a connected client with a live token reaches confirmLogin.
                if (isInvalid) {//链接超时
                    Toast.makeText(LoginToComputerActivity.this, R.string.rce_qr_token_invalid, Toast.LENGTH_SHORT).show();
                } else if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {//检测是否可以联网
                    Toast.makeText(LoginToComputerActivity.this, getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                } else {
                    // Success closes the screen. Any error code shows the same network toast and
                    // leaves the screen open for another try.
                    QRCodeTask.getInstance().confirmLogin(token, new BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            finish();
                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode errorCode) {
                            Toast.makeText(LoginToComputerActivity.this, getString(R.string.rce_qr_network_unavailable) + "," + getString(R.string.rce_qr_network_check), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        token = getIntent().getStringExtra("login_token");

        // An unknown or missing platform name makes getPlatformType throw, so onCreate fails
        // before the countdown starts.
        switchText(getPlatformType(getIntent().getStringExtra("login_platform")));

        DownTimer downTimer = new DownTimer();
        downTimer.setListener(LoginToComputerActivity.this);
        // 300000 ms = 5 × 60 × 1000, the window in which the user can confirm.
        downTimer.startDown(300000L);
    }

    @Override
    public void onTick(long untilFinished) {

    }

    @Override
    public void onFinish() {
        // The token is reset with a null callback, so the result of the reset is not observed
        // here.
        isInvalid = true;
        QRCodeTask.getInstance().resetToken(token, null);
    }

    /**
     * Linear search over all enum values by platform string. A null name matches nothing and
     * reaches the throw.
     */
    private QRCodeManager.PlatformType getPlatformType(String name) {
        QRCodeManager.PlatformType[] types = QRCodeManager.PlatformType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getPlatformType().equals(name)) {
                return types[i];
            }
        }
        throw new IllegalArgumentException("can not find platformType of : " + name);
    }

    private void switchText(QRCodeManager.PlatformType platformType) {
        // Only Mac, Windows and Web set a status text. Any other value leaves the text as the
        // layout defines it.
        switch (platformType) {
            case Mac:
                loginTextStatus.setText(R.string.rce_qr_login_status_mac);
                break;
            case Windows:
                loginTextStatus.setText(R.string.rce_qr_login_status_windows);
                break;
            case Web:
                loginTextStatus.setText(R.string.rce_qr_login_status_web);
                break;
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // The built-in action bar is hidden; the layout's own finish control closes the screen.
        actionBar.setActionBarVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

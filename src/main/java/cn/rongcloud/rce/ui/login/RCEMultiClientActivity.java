package cn.rongcloud.rce.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;

/**
 * 多端登录提示: opened from the notice that the user's computer client is logged in and has its
 * screen locked, so new messages are notified on the phone.
 */
public class RCEMultiClientActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_multi_client);
        findViewById(R.id.tv_multi_client_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setActionBarVisibility(View.GONE);
    }
}

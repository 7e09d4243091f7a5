package io.rongcloud.moment.kit.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import io.rongcloud.moment.kit.RongMomentKit;

/**
 * Base of the kit's screens: they run in the app's configuration (its language).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(RongMomentKit.getInstance().getConfigurationContext(newBase));
    }
}

/*
 * Each time the screen resumes, it reads the notify setting from SettingTask, shows it on the
 * switch, and hides the quiet-hours row while notices are off. A tap on the switch calls
 * setNotify, which first changes the IM client's quiet hours. To turn notices on it removes them,
 * and to turn notices off it sets a whole-day window. Only after that call succeeds are the same
 * values stored through SettingTask. If the IM call fails, the switch and the row are put back.
 */
package cn.rongcloud.rce.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 新消息通知: switches the notice of new messages on or off, and leads to the quiet hours. Off is
 * kept as quiet hours over the whole day but a minute (as SettingTask reads it).
 */
public class SetNotificationActivity extends BaseActivity {
    private static final String WHOLE_DAY_START = "00:00:00";
    /**
     * 1439 minutes from midnight: the window runs from 00:00 to 23:59, leaving the day's last
     * minute outside it.
     */
    private static final int WHOLE_DAY_SPAN = 23 * 60 + 59;
    private ListItemSwitchButton notifySwitch;
    private View quietHoursItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_notification);
        notifySwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_new_message_notify);
        quietHoursItem = findViewById(R.id.liv_notification_quite_hours);
        quietHoursItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetNotificationActivity.this, SetNotificationQuiteHoursActivity.class));
            }
        });
        // A click, not a change: showing the kept state sends nothing.
        notifySwitch.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotify(notifySwitch.isChecked());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting is reloaded in onResume rather than onCreate, so returning from the
        // quiet-hours screen shows it as it is now.
        SettingTask.getInstance().getNeedNotify(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean needNotify) {
                notifySwitch.setCheckedImmediately(needNotify);
                quietHoursItem.setVisibility(needNotify ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_new_message_notify);
    }

    private void setNotify(final boolean notify) {
        // The row is shown or hidden at once, before the server answers, and onError undoes it.
        quietHoursItem.setVisibility(notify ? View.VISIBLE : View.GONE);
        RongIMClient.OperationCallback callback = new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // Kept only once the IM server took it, as the quiet hours screen does.
                SettingTask.getInstance().updateNotificationQuiteHours(notify ? null : WHOLE_DAY_START, notify ? 0 : WHOLE_DAY_SPAN);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The previous state is the opposite of the requested one, so the switch and the
                // row go back to !notify.
                notifySwitch.setCheckedImmediately(!notify);
                quietHoursItem.setVisibility(!notify ? View.VISIBLE : View.GONE);
            }
        };
        if (notify) {
            // Turning notices on removes the window outright rather than shortening it, which is
            // why onSuccess then stores a null start and a span of 0.
            RongIM.getInstance().removeNotificationQuietHours(callback);
        } else {
            RongIM.getInstance().setNotificationQuietHours(WHOLE_DAY_START, WHOLE_DAY_SPAN, callback);
        }
    }
}

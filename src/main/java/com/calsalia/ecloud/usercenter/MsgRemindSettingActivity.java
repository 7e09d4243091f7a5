/*
 * Shows the message-notification switch and opens the quiet-hours screen. On creation it asks
 * SettingTask for the notification flag asynchronously. Only when the answer arrives on the UI
 * thread does it set the switch, attach the change listener and make the quiet-hours row
 * clickable. Notifications are turned off through RongIM as a quiet-hours window of 23 * 60 + 59 =
 * 1439 minutes from a default start time, and turned on by removing that window. Each SDK success
 * is copied into SettingTask, and each failure flips the switch back.
 */
package com.calsalia.ecloud.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.ecloud.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@Route(path = "/longfor/userCenter/MsgRemindSettingActivity")
public class MsgRemindSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Kept in a field because both the load callback and onCheckedChanged enable or disable this
     * row to follow the switch.
     */
    private ListItemTextView livNotificationQuiteHours;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_remind_setting);

        final ListItemSwitchButton lisBtnNotification = (ListItemSwitchButton) findViewById(R.id.lisBtn_notification);
        livNotificationQuiteHours = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours);
        SettingTask.getInstance().getNeedNotify(new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean needNotify) {
                boolean isOpen = needNotify;
                // The switch is set before the listener is attached below, so showing the loaded
                // state does not reach onCheckedChanged or send an SDK request.
                lisBtnNotification.setCheckedImmediately(isOpen);
                // This only disables the row; when notifications are on, the row keeps its layout
                // state.
                if (!isOpen) {
                    livNotificationQuiteHours.setEnabled(false);
                }
                lisBtnNotification.setSwitchButtonChangedListener(MsgRemindSettingActivity.this);
                livNotificationQuiteHours.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/longfor/userCenter/SetNotificationQuiteHoursActivity").navigation();
                    }
                });
            }
        });

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // The row is enabled at once, before the SDK answers; on success the removed window is
        // stored as a null start with zero minutes.
        if(isChecked) {
            livNotificationQuiteHours.setEnabled(true);
            RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    SettingTask.getInstance().updateNotificationQuiteHours(null, 0);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    revertNotificationSwitch(buttonView, false);
                }
            });
        } else {
            livNotificationQuiteHours.setEnabled(false);
            // 1439 minutes is one minute short of a full day, so the window from the default start
            // covers the whole day.
            RongIM.getInstance().setNotificationQuietHours(getString(R.string.rce_notification_default_time), 23 * 60 + 59, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    SettingTask.getInstance().updateNotificationQuiteHours(getString(R.string.rce_notification_default_time), 23 * 60 + 59);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    revertNotificationSwitch(buttonView, true);
                }
            });
        }
    }

    /**
     * Undoes a switch change that the SDK rejected, so it is called with the opposite of the
     * user's choice. The listener is detached around setChecked so the revert does not re-enter
     * onCheckedChanged and send the reverse request. The row then follows the restored value.
     */
    private void revertNotificationSwitch(CompoundButton buttonView, boolean checked) {
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(checked);
        buttonView.setOnCheckedChangeListener(this);
        livNotificationQuiteHours.setEnabled(checked);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Title bar with the notification title and a back arrow that finishes the activity.
        View actionBarView = actionBar.setActionBar(R.layout.layout_app_bar);
        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_bar_title);
        ImageView ivBacl = (ImageView) actionBarView.findViewById(R.id.iv_bar_back);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.txt_msg_notify));

        ivBacl.setVisibility(View.VISIBLE);
        ivBacl.setImageResource(R.mipmap.base_bar_back);
        ivBacl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Lets the user turn notification quiet hours on or off and pick their start and end times. On
 * creation the switch state comes from SettingTask and decides whether the time rows are shown.
 * Showing the rows reloads the stored start and end, falling back to string resources. Switching
 * on, or picking a new time, sends RongIM the start time and the minute span between start and
 * end, while switching off removes the window. SDK successes are written back to SettingTask, and
 * SDK failures restore the switch and rows from it.
 */
package com.calsalia.ecloud.usercenter;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.ecloud.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

@Route(path = "/longfor/userCenter/SetNotificationQuiteHoursActivity")
public class SetNotificationQuiteHoursActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener{
    private ListItemSwitchButton lisBtnNotificationQuiteHours;
    private ListItemTextView livQuiteHoursStartTime;
    private ListItemTextView livQuiteHoursEndTime;
    /**
     * Start and end times as HH:mm:ss strings. They are filled when the time rows are shown and
     * replaced by the picker, so they are null until the rows are first shown.
     */
    private String quiteHoursStartTime;
    private String quiteHoursEndTime;
    private LinearLayout llQuiteHoursTime;
    /**
     * Pattern used to parse both times when computing the span; getDaysTime writes picked times in
     * this form.
     */
    private static final String TIME_FORMAT = "HH:mm:ss";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_quithours);

        llQuiteHoursTime = (LinearLayout) findViewById(R.id.ll_notification_quite_hours_time);
        lisBtnNotificationQuiteHours = (ListItemSwitchButton) findViewById(R.id.lisBtn_notification_quite_hours);
        livQuiteHoursStartTime = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_start);
        livQuiteHoursEndTime = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_end);

        livQuiteHoursStartTime.setOnClickListener(this);
        livQuiteHoursEndTime.setOnClickListener(this);
        lisBtnNotificationQuiteHours.setSwitchButtonChangedListener(this);

        boolean isQuiteHoursEnable = SettingTask.getInstance().openNotificationQuietHours();
        lisBtnNotificationQuiteHours.setCheckedImmediately(isQuiteHoursEnable);

        setQuiteHourTimeVisibility(isQuiteHoursEnable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setQuiteHourTimeVisibility(true) runs first so the start and end fields are filled
        // before setNotificationQuiteHours parses and submits them.
        if(isChecked) {
            setQuiteHourTimeVisibility(true);
            setNotificationQuiteHours();
        } else {
            setQuiteHourTimeVisibility(false);
            removeNotificationQuiteHours();
        }
    }

    private void setQuiteHourTimeVisibility(boolean isQuiteHoursEnable) {
        if(isQuiteHoursEnable) {
            llQuiteHoursTime.setVisibility(View.VISIBLE);
            setQuiteHoursTimeContent();
        } else {
            llQuiteHoursTime.setVisibility(View.GONE);
        }
    }

    private void setQuiteHoursTimeContent() {
        // Stored values take priority, and an empty or null stored time falls back to the default
        // string resource.
        quiteHoursStartTime = SettingTask.getInstance().getNotificationQuiteHoursStartTime();
        quiteHoursEndTime = SettingTask.getInstance().getNotificationQuiteHoursEndTime();
        if (TextUtils.isEmpty(quiteHoursStartTime)) {
            quiteHoursStartTime = getString(R.string.rce_notification_quite_hours_start_time);
        }
        if (TextUtils.isEmpty(quiteHoursEndTime)) {
            quiteHoursEndTime = getString(R.string.rce_notification_quite_hours_end_time);
        }
        livQuiteHoursStartTime.setDetail(quiteHoursStartTime);
        livQuiteHoursEndTime.setDetail(quiteHoursEndTime);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.liv_notification_quite_hours_start) {
            showTimerPickerDialog(true);
        } else if(v.getId() == R.id.liv_notification_quite_hours_end) {
            showTimerPickerDialog(false);
        }
    }

    private void showTimerPickerDialog(final boolean isQuiteHoursStartTime) {
        int startHour = 0;
        int startMinute = 0;

        String quiteHourTime = isQuiteHoursStartTime ? quiteHoursStartTime : quiteHoursEndTime;
        // With no held time the picker opens at 00:00. Otherwise hour and minute are read from
        // characters 0-1 and 3-4, so the string must begin with a two-digit HH:mm; for example
        // "21:30:00" gives 21 and 30.
        if (!TextUtils.isEmpty(quiteHourTime)) {
            startHour = Integer.parseInt(quiteHourTime.substring(0, 2));
            startMinute = Integer.parseInt(quiteHourTime.substring(3, 5));
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = getDaysTime(hourOfDay, minute);
                if (isQuiteHoursStartTime) {
                    quiteHoursStartTime = time;
                    livQuiteHoursStartTime.setDetail(quiteHoursStartTime);
                } else {
                    quiteHoursEndTime = time;
                    livQuiteHoursEndTime.setDetail(quiteHoursEndTime);
                }
                // Each pick is submitted at once, with the other end unchanged. The rows are only
                // visible while the switch is on, so picks happen only then.
                setNotificationQuiteHours();
             }
        }, startHour, startMinute, true);
        timePickerDialog.show();
    }

    // Formats the time as HH:mm:00, padding single digits with a leading zero
    private String getDaysTime(int hourOfDay, int minute){
        // For example, 7 and 5 give "07:05:00", and 23 and 45 give "23:45:00"; seconds are always
        // 00.
        if (hourOfDay < 10 && minute < 10)
            return (0 + "" + hourOfDay) + ":" + (0 + "" + minute) + ":00";
        if (hourOfDay >= 10 && minute < 10)
            return (hourOfDay + "") + ":" + (0 + "" + minute) + ":00";
        if (hourOfDay < 10 && minute >= 10)
            return (0 + "" + hourOfDay) + ":" + (minute + "") + ":00";
        return (hourOfDay + "") + ":" + (minute + "") + ":00";
    }

    private void setNotificationQuiteHours() {
        // DateUtils.compareMin gives the span in minutes between start and end. It must be above 0
        // and below 1440, so equal times, or a span of a day or more, get a prompt instead and
        // nothing is sent or stored. On that path the displayed and held times keep the picked
        // value.
        final long timeDiff = DateUtils.compareMin(DateUtils.stringToDate(quiteHoursStartTime, TIME_FORMAT), DateUtils.stringToDate(quiteHoursEndTime, TIME_FORMAT));
        if(0 < timeDiff && timeDiff < 24 * 60) {
            RongIM.getInstance().setNotificationQuietHours(quiteHoursStartTime, (int) timeDiff, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                   // The window is recorded only after the SDK accepts it, so SettingTask matches
                   // what RongIM holds.
                   SettingTask.getInstance().updateNotificationQuiteHours(quiteHoursStartTime, (int)timeDiff);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    restoreQuietHoursState(errorCode);
                }
            });
        } else {
            Toast.makeText(this,R.string.rce_notification_quite_hours_set_prompt,Toast.LENGTH_SHORT).show();
        }
    }

    private void removeNotificationQuiteHours() {
        RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // A removed window is stored as a null start with zero minutes, the same form the
                // notification screen uses.
                SettingTask.getInstance().updateNotificationQuiteHours(null, 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                restoreQuietHoursState(errorCode);
            }
        });
    }

    // Shows the error and puts the switch and time rows back to the stored setting, without
    // calling the SDK again.
    private void restoreQuietHoursState(RongIMClient.ErrorCode errorCode) {
        Toast.makeText(this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        boolean open = SettingTask.getInstance().openNotificationQuietHours();
        // Detaching the listener is what keeps the reset from reaching onCheckedChanged.
        lisBtnNotificationQuiteHours.setSwitchButtonChangedListener(null);
        lisBtnNotificationQuiteHours.setCheckedImmediately(open);
        lisBtnNotificationQuiteHours.setSwitchButtonChangedListener(this);
        // When quiet hours are open, this reloads start and end from SettingTask and drops a
        // picked time the SDK rejected.
        setQuiteHourTimeVisibility(open);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.layout_app_bar);
        TextView tvTitle = (TextView) actionBarView.findViewById(R.id.tv_bar_title);
        ImageView ivBacl = (ImageView) actionBarView.findViewById(R.id.iv_bar_back);

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.rce_notification_quite_hours));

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

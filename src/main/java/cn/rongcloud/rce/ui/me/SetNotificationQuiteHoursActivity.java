/*
 * Lets the user switch notification quiet hours on or off and pick the start and end of the quiet
 * window. The switch listener shows or hides the time rows, then either sends a window or removes
 * it through RongIM. Each time picked in the dialog is also sent straight away. Start and end are
 * kept as "HH:mm:ss" strings, reloaded from SettingTask whenever the rows are shown, and sent as a
 * start string plus a span in minutes. SettingTask is written only after the server call succeeds;
 * on failure the switch and rows are reset from what SettingTask holds.
 */
package cn.rongcloud.rce.ui.me;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Date;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.SettingTask;
import cn.rongcloud.rce.lib.utils.DateUtils;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class SetNotificationQuiteHoursActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Pattern for parsing both time strings; getDaysTime builds strings in this shape, and
     * showTimerPickerDialog reads hour and minute from fixed positions in it.
     */
    private static final String TIME_FORMAT = "HH:mm:ss";
    private ListItemSwitchButton lisBtnNotificationQuiteHours;
    private ListItemTextView livQuiteHoursStartTime;
    private ListItemTextView livQuiteHoursEndTime;
    private LinearLayout llQuiteHoursTime;
    /**
     * The start and end currently shown; a pick overwrites them before anything is saved, and
     * setQuiteHoursTimeContent replaces them with the stored values.
     */
    private String quiteHoursStartTime;
    private String quiteHoursEndTime;
    /**
     * True only while restoreQuietHoursState moves the switch back, so onCheckedChanged ignores
     * that change instead of sending another request.
     */
    private boolean restoringSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_notification_quite_hours);
        llQuiteHoursTime = (LinearLayout) findViewById(R.id.ll_notification_quite_hours_time);
        lisBtnNotificationQuiteHours = (ListItemSwitchButton) findViewById(R.id.lisBtn_notification_quite_hours);
        livQuiteHoursStartTime = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_start);
        livQuiteHoursEndTime = (ListItemTextView) findViewById(R.id.liv_notification_quite_hours_end);

        livQuiteHoursStartTime.setOnClickListener(this);
        livQuiteHoursEndTime.setOnClickListener(this);

        lisBtnNotificationQuiteHours.setSwitchButtonChangedListener(this);
        // The switch and the time rows start from the locally stored setting, not from a server
        // query.
        boolean openNotificationQuietHours = SettingTask.getInstance().openNotificationQuietHours();
        lisBtnNotificationQuiteHours.setCheckedImmediately(openNotificationQuietHours);
        setQuiteHourTimeVisibility(openNotificationQuietHours);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (restoringSwitch) {
            return;
        }
        // Turning on sends a window at once, using the times just loaded by
        // setQuiteHourTimeVisibility; turning off removes the window on the server.
        if (isChecked) {
            setQuiteHourTimeVisibility(true);
            setNotificationQuiteHours();
        } else {
            setQuiteHourTimeVisibility(false);
            removeNotificationQuiteHours();
        }
    }

    private void setQuiteHourTimeVisibility(boolean isShow) {
        if (isShow) {
            llQuiteHoursTime.setVisibility(View.VISIBLE);
            // The times are reloaded from SettingTask each time the rows become visible, so a
            // picked time that was never saved is dropped here.
            setQuiteHoursTimeContent();
        } else {
            llQuiteHoursTime.setVisibility(View.GONE);
        }
    }

    private void setQuiteHoursTimeContent() {
        quiteHoursStartTime = SettingTask.getInstance().getNotificationQuiteHoursStartTime();
        quiteHoursEndTime = SettingTask.getInstance().getNotificationQuiteHoursEndTime();
        // An empty or null stored value falls back to a default time from string resources.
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
    public void onClick(View view) {
        if (view.getId() == R.id.liv_notification_quite_hours_start) {
            showTimerPickerDialog(true);
        } else if (view.getId() == R.id.liv_notification_quite_hours_end) {
            showTimerPickerDialog(false);
        }
    }

    private void showTimerPickerDialog(final boolean isQuiteHoursStartTime) {
        String timerStr = "";
        if (isQuiteHoursStartTime) {
            timerStr = quiteHoursStartTime;
        } else {
            timerStr = quiteHoursEndTime;
        }
        int hour = 0;
        int minuteOfHour = 0;
        // The hour is read from characters 0-1 and the minute from 3-4, so the string must be
        // zero-padded: "07:05:00" gives 7 and 5. An empty string leaves the picker at 00:00.
        if (!TextUtils.isEmpty(timerStr)) {
            hour = Integer.parseInt(timerStr.substring(0, 2));
            minuteOfHour = Integer.parseInt(timerStr.substring(3, 5));
        }

        // The last argument makes the picker 24-hour. In the callback, hourOfDay is the hour (0-23)
        // and minute is the minute. Every pick is pushed to the server straight away.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                String daysTime = getDaysTime(hourOfDay, minute);
                if (isQuiteHoursStartTime) {
                    quiteHoursStartTime = daysTime;
                    livQuiteHoursStartTime.setDetail(quiteHoursStartTime);
                } else {
                    quiteHoursEndTime = daysTime;
                    livQuiteHoursEndTime.setDetail(quiteHoursEndTime);
                }
                // The new time is sent at once. If the span check then rejects it, the row still
                // shows the new time but nothing is stored.
                setNotificationQuiteHours();
            }
        }, hour, minuteOfHour, true);
        dialog.show();
    }

    private void setNotificationQuiteHours() {
        Date quiteHoursStartTimeDate = DateUtils.stringToDate(quiteHoursStartTime, TIME_FORMAT);
        Date quiteHoursEndTimeDate = DateUtils.stringToDate(quiteHoursEndTime, TIME_FORMAT);
        final long spansTime = DateUtils.compareMin(quiteHoursStartTimeDate, quiteHoursEndTimeDate);
        // The compareMin result is used as the window length in minutes. Only values above zero
        // and below 1440, one day, are sent; anything else shows a prompt and leaves both the
        // server and SettingTask unchanged.
        if (spansTime <= 0 || spansTime >= 24 * 60) {
            Toast.makeText(this, R.string.rce_notification_quite_hours_set_prompt, Toast.LENGTH_SHORT).show();
            return;
        }
        RongIM.getInstance().setNotificationQuietHours(quiteHoursStartTime, (int) spansTime, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The local copy is written only after the server accepts, so SettingTask holds
                // the last accepted window.
                SettingTask.getInstance().updateNotificationQuiteHours(quiteHoursStartTime, (int) spansTime);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                restoreQuietHoursState(errorCode);
            }
        });
    }

    private void removeNotificationQuiteHours() {
        RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // A null start and a zero span mark quiet hours as off in the local store.
                SettingTask.getInstance().updateNotificationQuiteHours(null, 0);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                restoreQuietHoursState(errorCode);
            }
        });
    }

    /**
     * Shared failure path for both setting and removing the window. It shows the error text, then
     * puts the switch and the rows back to what SettingTask holds, which also reloads the shown
     * times.
     */
    private void restoreQuietHoursState(RongIMClient.ErrorCode errorCode) {
        Toast.makeText(this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        boolean open = SettingTask.getInstance().openNotificationQuietHours();
        // The flag wraps the switch update, so any checked-change callback raised during it
        // returns early.
        restoringSwitch = true;
        lisBtnNotificationQuiteHours.setCheckedImmediately(open);
        restoringSwitch = false;
        setQuiteHourTimeVisibility(open);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The back button closes the screen; the title comes from a string resource.
        View v = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton imgBack = (ImageButton) v.findViewById(R.id.imgbtn_custom_nav_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) v.findViewById(R.id.tv_custom_nav_title)).setText(R.string.rce_notification_quite_hours);
    }

    /**
     * @param hour   小时
     * @param minute 分钟
     * @return 时:分:秒
     */
    private String getDaysTime(int hour, int minute) {
        // Each part gets a "0" prefix, and the prefixed form is used only when the value is below
        // 10, so both parts come out two digits long: (7, 5) gives "07:05:00", (21, 30) gives
        // "21:30:00" and (9, 45) gives "09:45:00". Seconds are always "00".
        String minuteStr = "0" + minute;
        String hourStr = "0" + hour;
        if (hour < 10 && minute >= 10) {
            return hourStr + ":" + minute + ":00";
        } else if (minute < 10 && hour >= 10) {
            return hour + ":" + minuteStr + ":00";
        } else if (hour < 10 && minute < 10) {
            return hourStr + ":" + minuteStr + ":00";
        } else {
            return hour + ":" + minute + ":00";
        }
    }

}

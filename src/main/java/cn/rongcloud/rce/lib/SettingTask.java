package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.utils.DateUtils;

/**
 * The user's notification settings, kept in t_setting: the quiet hours (a start time "HH:mm:ss"
 * and a span in minutes). Notifications count as switched off when the quiet hours cover the whole
 * day but a minute.
 */
public class SettingTask extends ITask {
    private static final String TYPE_QUIET_HOURS = "notification_quiet_hours";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final int WHOLE_DAY_SPAN = 23 * 60 + 59;
    private static final SettingTask INSTANCE = new SettingTask();

    private SettingTask() {
    }

    public static SettingTask getInstance() {
        return INSTANCE;
    }

    /** Keeps the quiet hours; a null start (or a span of 0) means none. */
    public void updateNotificationQuiteHours(String startTime, int spanMinutes) {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return;
        }
        if (TextUtils.isEmpty(startTime) || spanMinutes <= 0) {
            dbHelper.getWritableDatabase().delete(DbHelper.TABLE_NAME_SETTING, "setting_type = ?", new String[]{TYPE_QUIET_HOURS});
        } else {
            dbHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO t_setting (setting_type, value, extra) VALUES (?, ?, ?)",
                    new Object[]{TYPE_QUIET_HOURS, startTime, String.valueOf(spanMinutes)});
        }
    }

    public boolean openNotificationQuietHours() {
        return getNotificationQuiteHoursStartTime() != null;
    }

    public String getNotificationQuiteHoursStartTime() {
        String[] quietHours = quietHours();
        return quietHours == null ? null : quietHours[0];
    }

    /** The start time plus the span, in the same format. */
    public String getNotificationQuiteHoursEndTime() {
        String[] quietHours = quietHours();
        if (quietHours == null) {
            return null;
        }
        Date start = DateUtils.stringToDate(quietHours[0], TIME_FORMAT);
        if (start == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.MINUTE, Integer.parseInt(quietHours[1]));
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(calendar.getTime());
    }

    /** False when notifications are switched off (quiet the whole day). */
    public void getNeedNotify(final SimpleResultCallback<Boolean> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String[] quietHours = quietHours();
                callback.onSuccess(quietHours == null || Integer.parseInt(quietHours[1]) < WHOLE_DAY_SPAN);
            }
        });
    }

    private String[] quietHours() {
        DbHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT value, extra FROM t_setting WHERE setting_type = ?", new String[]{TYPE_QUIET_HOURS});
        String[] result = null;
        if (cursor.moveToFirst()) {
            result = new String[]{cursor.getString(0), cursor.getString(1)};
        }
        cursor.close();
        return result;
    }
}

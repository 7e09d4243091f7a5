package cn.rongcloud.rce.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.rongcloud.rce.lib.model.StaffInfo;

import java.security.MessageDigest;
import java.util.List;

public class Utils {
    /**
     * 两次点击间隔小于此值视为重复点击
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
    }

    /**
     * The installed version code, or -1 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Hides the soft keyboard. Without a view, the window of the activity's focused view is used.
     */
    public static void closeKeyBoard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Context context, EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when called again within 500 ms of the previous call.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A 16-character key for a list of ids (the middle of the MD5 of the ids joined in order), so
     * the same list always gives the same key.
     */
    public static String shortMD5(List<String> ids) {
        String joined = ids == null ? "" : TextUtils.join(",", ids);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.substring(8, 24);
        } catch (Exception e) {
            return String.valueOf(joined.hashCode());
        }
    }

    /**
     * Whether some app can handle the intent.
     */
    public static boolean checkIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Whether the fresh record shows something other than the held one: name, alias, portrait,
     * mobile, tel, email, duty or department. A missing fresh record changes nothing.
     */
    public static boolean isUserInfoChanged(StaffInfo oldInfo, StaffInfo newInfo) {
        if (newInfo == null) {
            return false;
        }
        if (oldInfo == null) {
            return true;
        }
        return !TextUtils.equals(oldInfo.getName(), newInfo.getName())
                || !TextUtils.equals(oldInfo.getAlias(), newInfo.getAlias())
                || !TextUtils.equals(oldInfo.getPortraitUrl(), newInfo.getPortraitUrl())
                || !TextUtils.equals(oldInfo.getMobile(), newInfo.getMobile())
                || !TextUtils.equals(oldInfo.getTel(), newInfo.getTel())
                || !TextUtils.equals(oldInfo.getEmail(), newInfo.getEmail())
                || !TextUtils.equals(oldInfo.getDuty(), newInfo.getDuty())
                || !TextUtils.equals(oldInfo.getDepartmentName(), newInfo.getDepartmentName());
    }

    /**
     * An error message in the middle of the screen.
     */
    public static void showErrorMessageToast(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

package cn.rongcloud.rce.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import cn.rongcloud.rce.lib.CacheTask;

/**
 * <p>
 * 指纹认证功能相关
 */
public class FingerPrintUtil {

    private static final String SP_FINGER_INFO = "finger_info";
    private static final String KEY_ENABLE_FINGER_PRINT = "enable_finger_print";

    private FingerPrintUtil() {
    }

    /**
     * 调用系统指纹识别功能
     *
     * @param context       Context
     * @param cancel        CancellationSignal
     * @param callback      认证回调  {@link FingerPrintAuthenticationCallback}
     */
    public static void authenticate(final Context context, CancellationSignal cancel,
                                    final FingerPrintAuthenticationCallback callback) {
        // Checked before any key or sensor work starts.
        if (callback == null) {
            throw new IllegalArgumentException("Must supply an authentication callback.");
        }
        try {
            FingerprintManagerCompat.CryptoObject cryptoObject =
                    CryptoObjectHelper.create();
            // Flags must be 0. With a null handler, callbacks arrive on the main looper.
            FingerprintManagerCompat.from(context).authenticate(cryptoObject, 0, cancel,
                    new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            // 5 is FINGERPRINT_ERROR_CANCELED, raised after the CancellationSignal
                            // fires (onPause, cancel button). Skipping it avoids reacting to a
                            // cancellation the activity itself requested.
                            if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                                callback.onAuthenticationFailed(errorCode);
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            boolean isSuccess = true;
                            try {
                                // Using the authorised cipher confirms that the key was unlocked
                                // by this scan. If doFinal throws, the failure callback fires with 0.
                                result.getCryptoObject().getCipher().doFinal();
                            } catch (Exception e) {
                                isSuccess = false;
                                e.printStackTrace();
                            }
                            if (isSuccess) {
                                callback.onAuthenticationSucceeded();
                            } else {
                                callback.onAuthenticationFailed(0);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A non-matching finger is reported as 0, which the activity treats as
                            // a non-lockout failure.
                            callback.onAuthenticationFailed(0);
                        }
                    }, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup error, such as a cipher that cannot be created, is also reported as 0.
            callback.onAuthenticationFailed(0);
        }
    }

    /**
     * 检测设备是否支持指纹认证
     *
     * @param context Context
     * @return true 支持指纹，反之不支持
     */
    public static boolean checkIfSupportFingerPrint(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * 是否录入指纹
     *
     * @param context Context
     * @return true 有录入的指纹，反之未添加
     */
    public static boolean hasFingerPrint(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static void setFingerPrintEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so the flag is stored before the next read.
        getSharedPreference(context).edit().putBoolean(KEY_ENABLE_FINGER_PRINT, enabled).commit();
    }

    public static boolean getFingerPrintEnabled(Context context) {
        // An unset flag means fingerprint unlock is off.
        return getSharedPreference(context).getBoolean(KEY_ENABLE_FINGER_PRINT, false);
    }

    /**
     * Each user gets a separate file. For example, user id "u1" gives the file name
     * "finger_infou1".
     */
    private static SharedPreferences getSharedPreference(Context context) {
        String userId = CacheTask.getInstance().getUserId();
        return context.getSharedPreferences(SP_FINGER_INFO + userId, Context.MODE_PRIVATE);
    }

    /**
     * <p>
     * 指纹验证回调
     */
    public interface FingerPrintAuthenticationCallback {
        /**
         * 指纹验证成功
         */
        void onAuthenticationSucceeded();

        /**
         * 指纹验证失败
         * @param errorCode
         * 0 表示指纹不匹配，其他为系统错误码，如 FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
         */
        void onAuthenticationFailed(int errorCode);
    }
}

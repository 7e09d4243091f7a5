package cn.rongcloud.rce.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.CancellationSignal;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import cn.rongcloud.rce.ActivityLifecycleManager;
import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lock.activity.PatternLockLoginActivity;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.ui.BaseNoActionbarActivity;
import cn.rongcloud.rce.ui.utils.SystemUtil;
import cn.rongcloud.rce.ui.widget.SimpleDialog;

/**
 * Function  : 指纹验证
 */
public class FingerPrintAuthenticationActivity extends BaseNoActionbarActivity {
    private static final String TAG = FingerPrintAuthenticationActivity.class.getSimpleName();
    private CancellationSignal mCancellationSignal;
    /**
     * True until a non-lockout failure occurs. A lockout seen first only disables fingerprint
     * unlock; a lockout after mismatches leaves the lock screen.
     */
    private boolean isFirstLockOut = true;
    private Activity mPreviousActivity;
    private SimpleDialog fingerPrintDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No enrolled fingerprint but a pattern lock exists: hand over to the pattern lock.
        // super.onCreate still has to run, so the method carries on.
        if (FingerPrintUtil.hasFingerPrint(this) == false && PatternLockManager.isEnabled(this)) {
            FingerPrintUtil.setFingerPrintEnabled(this, false);
            toPatternLockLoginActivity();
        }
        super.onCreate(savedInstanceState);
        // The screen being locked over; its blurred screenshot becomes this activity's background.
        // onResume and onPause dereference it.
        mPreviousActivity = ActivityLifecycleManager.getInstance().getPreviousActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the blurred background in step with redraws behind it. It is paired with the
        // removal in onPause.
        mPreviousActivity.findViewById(android.R.id.content).getViewTreeObserver().
                addOnDrawListener(mOnDrawListener);
        buildBlurryScreenshot();
        waitForAuthentication();
    }

    private ViewTreeObserver.OnDrawListener mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
        @Override
        public void onDraw() {
            buildBlurryScreenshot();
        }
    };

    private void buildBlurryScreenshot() {
        Bitmap screenshot = SystemUtil.getActivityScreenshot(mPreviousActivity);
        if (screenshot == null) {
            return;
        }
        Bitmap bitmap = SystemUtil.getBlurryBitmap(mPreviousActivity, screenshot, 5, 1f / 8);
        findViewById(android.R.id.content).setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    private void waitForAuthentication() {
        // Fingerprints were removed after unlock was enabled. The screen lock is turned off, the
        // session is logged out and the cache is cleared before the dialog finishes this activity.
        if (!FingerPrintUtil.hasFingerPrint(this)) {
            //手机没有指纹
            LockManager.getInstance().setScreenLockEnabled(false);
            FingerPrintUtil.setFingerPrintEnabled(this, false);
            AuthTask.getInstance().logout(null);
            CacheTask.getInstance().clearAllCache();
            SimpleDialog fingerPrintDeletedDialog = createDialogForFingerPrintDeleted();
            fingerPrintDeletedDialog.show(getFragmentManager(), "dialog");
        } else {
            // onResume can run several times, so the previous dialog is dismissed first. A new
            // CancellationSignal is needed because onPause cancelled the old one, and a cancelled
            // signal stays cancelled.
            if (fingerPrintDialog != null) {
                fingerPrintDialog.dismiss();
            }
            fingerPrintDialog = createDialogForFingerPrintAuthentication();
            fingerPrintDialog.show(getFragmentManager(), "dialog");
            mCancellationSignal = new CancellationSignal();
            FingerPrintUtil.authenticate(this, mCancellationSignal, new FingerPrintUtil.FingerPrintAuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded() {
                    fingerPrintDialog.dismiss();
                    // 1: 解锁状态
                    LockManager.getInstance().setLockState(LockManager.UNLOCKED);
                    FingerPrintAuthenticationActivity.this.finish();
                }

                @Override
                public void onAuthenticationFailed(int fpErrorCode) {
                    handlerAuthenticationFailed(fpErrorCode);
                }
            });
        }
    }

    private void handlerAuthenticationFailed(int fpErrorCode) {
        // The sensor is locked out after too many attempts.
        if (fpErrorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            //锁住
            if (fingerPrintDialog != null) {
                fingerPrintDialog.dismiss();
            }
            if (isFirstLockOut) {
                FingerPrintUtil.setFingerPrintEnabled(this, false);
                fingerPrintDialog = createDialogForFingerPrintDisabled();
                fingerPrintDialog.show(getFragmentManager(), "dialog");
            } else {
                // With no pattern lock to fall back on, the user is logged out.
                if (!PatternLockManager.isEnabled(this)) {
                    AuthTask.getInstance().logout(null);
                }
                Toast.makeText(this, getResources().getString(R.string.rce_touch_id_failed), Toast.LENGTH_SHORT).show();
                cancelFingerPrintAuthenticate();
            }
        } else {
            // Reached for mismatches (code 0) and other errors. fingerPrintDialog is always set
            // here, because waitForAuthentication shows it before authenticate is called. The
            // dismissal tolerates state loss, since callbacks can arrive after state is saved.
            isFirstLockOut = false;
            fingerPrintDialog.dismissAllowingStateLoss();
            fingerPrintDialog = createDialogForFingerPrintAuthenticationFailed();
            fingerPrintDialog.show(getFragmentManager(), "dialog");
        }
    }

    private SimpleDialog createDialogForFingerPrintDisabled() {
        SimpleDialog fingerPrintDisabledDialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setMessage(getResources().getString(R.string.rce_fingerprint_disabled_unlock))
                .setPositiveButton(getResources().getString(R.string.rce_know), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        dialog.dismiss();
                        cancelFingerPrintAuthenticate();
                    }
                })
                .setPositiveTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
        return fingerPrintDisabledDialog;
    }

    private SimpleDialog createDialogForFingerPrintDeleted() {
        SimpleDialog fingerPrintDeletedDialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setMessage(getResources().getString(R.string.rce_fingerprint_disabled_unlock))
                .setPositiveButton(getResources().getString(R.string.rce_know), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        dialog.dismiss();
                        toLoginActivity();
                    }
                })
                .setPositiveTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
        return fingerPrintDeletedDialog;
    }

    private SimpleDialog createDialogForFingerPrintAuthentication() {
        SimpleDialog fingerPrintAuthenticationDialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setTitle(getResources().getString(R.string.rce_FingerPrint))
                .setMessage(getResources().getString(R.string.rce_fingerprint_unlock_available))
                .setNegativeButton(getResources().getString(R.string.rce_cancel), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        dialog.dismiss();
                        cancelFingerPrintAuthenticate();
                    }
                })
                .setNegativeTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
        return fingerPrintAuthenticationDialog;
    }

    private SimpleDialog createDialogForFingerPrintAuthenticationFailed() {
        SimpleDialog fingerPrintAuthenticationFailedDialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setTitle(getResources().getString(R.string.rce_try_again))
                .setMessage(getResources().getString(R.string.rce_fingerprint_unlock_available))
                .setNegativeButton(getResources().getString(R.string.rce_cancel), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        cancelFingerPrintAuthenticate();
                    }
                })
                .setNegativeTextColor(R.color.rce_blue)
                .setPositiveButton(getResources().getString(R.string.rce_input_password), new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        dialog.dismiss();
                        toLoginActivity();
                    }
                })
                .setPositiveTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
        return fingerPrintAuthenticationFailedDialog;
    }

    /**
     * Stops listening, then leaves for the pattern lock if one is enabled; otherwise this activity
     * only finishes.
     */
    private void cancelFingerPrintAuthenticate() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
        if (PatternLockManager.isEnabled(this)) {
            toPatternLockLoginActivity();
        } else {
            toLoginActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the sensor while in the background; onResume starts a new authentication.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
        mPreviousActivity.findViewById(android.R.id.content).getViewTreeObserver()
                .removeOnDrawListener(mOnDrawListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismissed before saving, so no dialog fragment is restored; onResume shows a fresh one.
        if (null != fingerPrintDialog) {
            fingerPrintDialog.dismiss();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is ignored, so this screen can be left only through authentication or a dialog button.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Only finishes this activity; no login screen is started here.
     */
    private void toLoginActivity() {
        finish();
    }

    private void toPatternLockLoginActivity() {
        Intent intent = new Intent(this, PatternLockLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation for every finish path.
        overridePendingTransition(0, 0);
    }
}

/*
 * Unlocks the app with a drawn pattern and forces a re-login after MAX_ERROR_COUNT failed tries.
 * The failure count is read from PatternLockManager in onCreate and written back after each
 * attempt, so reopening the screen does not reset it. The pattern listener checks each finished
 * pattern, and updateStatus sets the message text, its color and the pattern display for the
 * default, error and correct states. A correct pattern sets LockManager to UNLOCKED and finishes.
 * Reaching the limit disables the pattern view, waits two seconds, sets UNLOCKED and triggers
 * AuthTask.reLogin. Back presses are swallowed, so the screen closes only through one of those
 * paths.
 */
package cn.rongcloud.rce.lock.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.lock.widget.LockPatternView;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class PatternLockLoginActivity extends BaseActivity implements ILock {

    /**
     * Milliseconds a wrong pattern stays drawn in error mode before the view clears it.
     */
    private static final long DELAY_TIME = 600L;
    /**
     * Failed attempts allowed; the attempt that brings errorCount to this value starts the forced
     * re-login.
     */
    private static final int MAX_ERROR_COUNT = 5;

    private LockPatternView lockPatternView;
    private TextView messageTv;
    private Context mContext;

    private CountDownTimer timer;
    private boolean relogin;
    /**
     * Local copy of the persisted failure count; it is incremented here first and then saved.
     */
    private int errorCount;
    private boolean isStartFromBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_login);
        mContext = this;
        isStartFromBackground = getIntent().getBooleanExtra(Const.START_FROM_BACKGROUND, false);
        lockPatternView = findViewById(R.id.lockPatternView);
        messageTv = findViewById(R.id.messageTv);
        View mChangeLoginMode = findViewById(R.id.changeLoginMode);
        mChangeLoginMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        });
        errorCount = PatternLockManager.getErrorCount(this);
        init();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setActionBarVisibility(View.GONE);
    }

    private void init() {
        StaffInfo staff = CacheTask.getInstance().getMyStaffInfo();
        if(staff != null) {
            Uri uri = Uri.parse(DefaultPortraitGenerate.generateDefaultAvatar(staff));
            AsyncImageView head = (AsyncImageView) findViewById(R.id.img_user_portrait);
            head.setAvatar(uri);
            TextView name = (TextView) findViewById(R.id.tv_user_mobile);
            name.setText(staff.getMobile());
        }
        lockPatternView.setOnPatternListener(patternListener);
        // A count of 0 shows the default state. A count already at the limit, for example when the
        // screen reopens after the fifth failure, goes straight to the forced re-login. Counts
        // from 1 to 4 leave the view as laid out.
        if (errorCount == 0) {
            updateStatus(Status.DEFAULT);
        } else if (errorCount == MAX_ERROR_COUNT) {
            toLoginActivityWithDelay();
        }
    }

    private void updateStatus(Status status) {
        // The message is blanked on each update, so DEFAULT and CORRECT show no text and older
        // error text is removed.
        messageTv.setTextColor(getResources().getColor(status.colorId));
        messageTv.setText("");
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                // The first failure shows the plain incorrect-pattern text. Later failures show
                // how many tries remain; errorCount 3 gives 5 - 3 = 2.
                if (errorCount == 1) {
                    messageTv.setText(status.strId);
                } else if (errorCount > 1 && errorCount < MAX_ERROR_COUNT) {
                    messageTv.setText(getString(R.string.pattern_error_many_times, MAX_ERROR_COUNT - errorCount));
                } else if (errorCount == MAX_ERROR_COUNT) {
                    toLoginActivityWithDelay();
                }
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                // Clearing is scheduled after DELAY_TIME. onPatternStart removes the pending
                // clear, so a new drawing is not wiped partway through.
                lockPatternView.postClearPatternRunnable(DELAY_TIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
            default:
                break;
        }
    }

    private void loginGestureSuccess() {
        LockManager.getInstance().setLockState(LockManager.UNLOCKED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending countdown so its onFinish cannot run toLoginActivity after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void toLoginActivity() {
        // The lock state is set to UNLOCKED before the re-login is requested with TOKEN_INVALID
        // and before this screen finishes.
        LockManager.getInstance().setLockState(LockManager.UNLOCKED);
        AuthTask.getInstance().reLogin(ITask.ReLoginType.TOKEN_INVALID);
        finish();
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            lockPatternView.removePostClearPatternRunnable();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> cellList) {
            // A null cell list is ignored and changes neither the count nor the display.
            if (cellList != null) {
                if (PatternLockManager.isPatternCorrect(PatternLockLoginActivity.this, cellList)) {
                    updateStatus(Status.CORRECT);
                    // The persisted count goes back to zero after a correct pattern. This still
                    // runs even though updateStatus has already called finish(), because finish()
                    // does not stop the current method.
                    PatternLockManager.setErrorCount(mContext, 0);
                } else {
                    // The count is raised before updateStatus so the ERROR branch works with this
                    // attempt's number.
                    errorCount++;
                    PatternLockManager.setErrorCount(mContext, errorCount);
                    updateStatus(Status.ERROR);
                }
            }
        }
    };

    private void toLoginActivityWithDelay() {
        // Clears PatternLockManager's allowed flag and disables the view, so no further pattern
        // can be drawn during the wait.
        PatternLockManager.setIsAllowed(PatternLockLoginActivity.this, false);
        lockPatternView.setEnabled(false);
        Toast.makeText(PatternLockLoginActivity.this, getString(R.string.pattern_password_multiple_errors), Toast.LENGTH_SHORT).show();
        // A single 2000ms countdown whose tick does nothing; only onFinish matters.
        timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                toLoginActivity();
            }
        };
        timer.start();
    }

    /**
     * Each state pairs a message string with a text color; updateStatus always applies the color,
     * and uses the string only for the first ERROR.
     */
    private enum Status {
        /**
         * 相应的状态：默认、密码输入错误、密码输入正确
         */
        DEFAULT(R.string.gesture_default, R.color.rce_lock_grey_a5a5a5),
        ERROR(R.string.pattern_password_incorrect, R.color.rce_lock_red_dd5e5e),
        CORRECT(R.string.gesture_correct, R.color.rce_lock_grey_a5a5a5);

        private Status(int strId, int color) {
            this.strId = strId;
            colorId = color;
        }

        private int strId;
        private int colorId;
    }

    /**
     * Overridden with an empty body so the back key cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {
    }


}

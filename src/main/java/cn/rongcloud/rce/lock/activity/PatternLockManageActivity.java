/*
 * Settings screen where the user turns the pattern lock on or off and opens pattern changing. Each
 * action first sends the user to PasswordVerifyActivity with a "keyWhat" extra of "enable",
 * "disable" or "change". Only disabling waits for a result, and on RESULT_OK it clears the stored
 * pattern and flag here. The switch is always redrawn from the flag stored by PatternLockManager
 * rather than from the tap itself. The enabled state seen at creation is kept so that finish can
 * report RESULT_OK when the lock was newly turned on.
 */
package cn.rongcloud.rce.lock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.PromptDialog;

public class PatternLockManageActivity extends BaseActivity {
    /**
     * Request code for the disable check, matched in onActivityResult.
     */
    private static final int REQUEST_DISABLE = 0;

    private Context mContext;

    private ListItemSwitchButton mPatternLockSwitch;
    private ListItemTextView mChangePatternLock;
    private TextView mPatternLockDescription;
    /**
     * Snapshot of the stored flag taken in onCreate; finish compares the current flag against it.
     */
    private boolean mIsPatternLockEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_gesture_manage);

        this.mContext = this;
        mPatternLockDescription = (TextView) findViewById(R.id.pattern_lock_description);
        mPatternLockSwitch = (ListItemSwitchButton) findViewById(R.id.lisBtn_patternLock);
        mChangePatternLock = (ListItemTextView) findViewById(R.id.change_pattern);
        // Acts only when the new switch state differs from the stored flag, so a switch change
        // that agrees with storage (such as a redraw in updateView) starts nothing.
        mPatternLockSwitch.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean isPatternEnabled = PatternLockManager.isEnabled(PatternLockManageActivity.this);
                if (isChecked && !isPatternEnabled) {
                    // The flag is not set here; the switch stays checked until onResume calls
                    // updateView after the verify screen returns and re-reads the flag.
                    Intent intent = new Intent(mContext, PasswordVerifyActivity.class);
                    intent.putExtra("keyWhat", "enable");
                    startActivity(intent);
                } else if (!isChecked && isPatternEnabled) {
                    // Empty title; the confirm button label comes from rce_confirm.
                    PromptDialog dialog = PromptDialog.newInstance(mContext, "", getString(R.string.rce_sure_to_disable_pattern_password_login), getString(R.string.rce_confirm));
                    dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            Intent intent = new Intent(mContext, PasswordVerifyActivity.class);
                            intent.putExtra("keyWhat", "disable");
                            // Started for a result so that the pattern is cleared only after the
                            // user passes verification.
                            startActivityForResult(intent, REQUEST_DISABLE);
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            // The flag is still true, so this puts the switch back to checked.
                            updateView();
                        }
                    });
                    // Any dismissal re-syncs the switch with storage, so leaving the dialog
                    // without pressing a button also restores the checked state.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateView();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Opens verification with "change"; no result is awaited here.
        mChangePatternLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改手势密码，需先输入原密码
                Intent intent = new Intent(mContext, PasswordVerifyActivity.class);
                intent.putExtra("keyWhat", "change");
                startActivity(intent);
            }
        });

        // Read once, after the listeners are set; later changes to the flag do not update this
        // field.
        this.mIsPatternLockEnabled = PatternLockManager.isEnabled(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, including after the verify screens, so the switch and the change
        // item match whatever the flow stored.
        updateView();
        //在密码解锁功能开启后，回到应用程序时自动开启锁屏功能
        if (PatternLockManager.isEnabled(this)) {
            // Turning on the screen lock also registers LockManager's lifecycle callbacks, so
            // leaving the app from now on can trigger the lock screen.
            LockManager.getInstance().setScreenLockEnabled(true);
        }
    }

    @Override
    public void finish() {
        //如果之前没开启手势解锁但是现在开启了手势解锁，就回传RESULT_OK
        if (!mIsPatternLockEnabled && PatternLockManager.isEnabled(this)) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or without RESULT_OK, are ignored, so the pattern
        // and flag stay as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_DISABLE) {
            // The hash is removed before the flag is set to false; onResume then runs updateView
            // and redraws the switch from the new flag.
            PatternLockManager.clearPattern(this.mContext);
            PatternLockManager.setIsEnabled(this.mContext, false);
            mChangePatternLock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_pattern_lock);
        actionBar.setOptionVisible(View.GONE);
    }

    private void updateView() {
        boolean isEnabled = PatternLockManager.isEnabled(this);
        // Primary color when enabled and gray text color when disabled.
        mPatternLockDescription.setTextColor(getResources().getColor(isEnabled ? R.color.color_primary : R.color.color_gray_text));
        mPatternLockSwitch.setCheckedImmediately(isEnabled);
        mChangePatternLock.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

}

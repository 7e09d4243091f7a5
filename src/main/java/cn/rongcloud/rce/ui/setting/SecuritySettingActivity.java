/*
 * Security settings screen with a fingerprint switch, shown only on devices that support it, a
 * screen-lock switch and a pattern-lock entry. The handlers keep screen lock on only while
 * fingerprint or pattern lock is enabled. Enabling fingerprint turns screen lock on, and disabling
 * fingerprint turns it off unless pattern lock is enabled. A manual attempt with neither enabled
 * is refused, and onResume turns it off when neither is enabled. A successful return from the
 * pattern screen turns it on. The stored state lives in FingerPrintUtil, PatternLockManager and
 * LockManager, and each handler updates the switch and the store together.
 */
package cn.rongcloud.rce.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.fingerprint.FingerPrintUtil;
import cn.rongcloud.rce.lock.activity.PatternLockManageActivity;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.lock.manager.PatternLockManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.SimpleDialog;

public class SecuritySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Marks the pattern-lock screen's result in onActivityResult.
     */
    private final static int REQUEST_CODE_ENABLE_PATTERN = 1;

    private ListItemSwitchButton mUsingTouchIdItem;
    private ListItemSwitchButton mForLoginItem;
    private ListItemSwitchButton mForScreenLockItem;
    private ListItemTextView mUsingPatternLockItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_security_setting);

        initView();
    }

    private void initView() {
        mUsingTouchIdItem = (ListItemSwitchButton) findViewById(R.id.lisb_touch);
        mForLoginItem = (ListItemSwitchButton) findViewById(R.id.lisb_for_login);
        mForScreenLockItem = (ListItemSwitchButton) findViewById(R.id.lisb_for_lock);
        mUsingPatternLockItem = (ListItemTextView) findViewById(R.id.liv_pattern_lock);

        // On unsupported devices the switch is hidden and gets no listener.
        if (FingerPrintUtil.checkIfSupportFingerPrint(this)) {
            mUsingTouchIdItem.setSwitchButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUsingTouchIdItem.isChecked()) {
                        // With no enrolled fingerprint the switch is reverted, nothing is stored,
                        // and a dialog offers the system Settings.
                        if (FingerPrintUtil.hasFingerPrint(SecuritySettingActivity.this)) {
                            String msg = SecuritySettingActivity.this.getResources().getString(R.string.rce_fingerprint_enabled);
                            Toast.makeText(SecuritySettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // Enabling fingerprint also turns screen lock on, in both the switch
                            // and LockManager.
                            mForScreenLockItem.setCheckedImmediately(true);
                            LockManager.getInstance().setScreenLockEnabled(true);
                            FingerPrintUtil.setFingerPrintEnabled(SecuritySettingActivity.this, true);
                        } else {
                            mUsingTouchIdItem.setCheckedImmediately(false);
                            createDialogForTouchIDSetting().show(getFragmentManager(), "dialog");
                        }
                    } else {
                        FingerPrintUtil.setFingerPrintEnabled(SecuritySettingActivity.this, false);
                        String msg = SecuritySettingActivity.this.getResources().getString(R.string.rce_fingerprint_disabled);
                        Toast.makeText(SecuritySettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Screen lock is left on while pattern lock is still enabled, since that
                        // alone satisfies the rule.
                        if (!(PatternLockManager.isEnabled(SecuritySettingActivity.this))) {
                            mForScreenLockItem.setCheckedImmediately(false);
                            LockManager.getInstance().setScreenLockEnabled(false);
                        }
                    }
                }
            });
            mUsingTouchIdItem.setChecked(FingerPrintUtil.getFingerPrintEnabled(this));
        } else {
            mUsingTouchIdItem.setVisibility(View.GONE);
        }

        mForScreenLockItem.setSwitchButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForScreenLockItem.isChecked()) {
                    // Enabling is refused when neither fingerprint nor pattern lock is enabled: a
                    // toast is shown and the switch is set back off.
                    boolean shouldNotToSet = !FingerPrintUtil.getFingerPrintEnabled(SecuritySettingActivity.this) && !PatternLockManager.isEnabled(SecuritySettingActivity.this);
                    if (shouldNotToSet) {
                        String msg = SecuritySettingActivity.this.getResources().getString(R.string.rce_security_toast_enable_authenticate);
                        Toast.makeText(SecuritySettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        mForScreenLockItem.setCheckedImmediately(false);
                    } else {
                        LockManager.getInstance().setScreenLockEnabled(true);
                    }
                } else {
                    LockManager.getInstance().setScreenLockEnabled(false);
                }
            }
        });

        mUsingPatternLockItem.setOnClickListener(this);

        //screen lock 检查锁屏页面是否需要显示
        mForScreenLockItem.setChecked(LockManager.getInstance().checkIfScreenLockEnabled());
    }

    /**
     * Non-cancelable dialog whose positive button opens the main system Settings screen and
     * dismisses itself. The fingerprint switch stays off until the user taps it again.
     */
    private SimpleDialog createDialogForTouchIDSetting() {
        SimpleDialog dialog = new SimpleDialog.Builder(this)
                .setIcon(R.drawable.rce_icon_touch)
                .setMessage(R.string.rce_set_fingerprint)
                .setNegativeButton(R.string.rce_cancel, null)
                .setNegativeTextColor(R.color.rce_blue)
                .setPositiveButton(R.string.rce_fingerprint_setting, new SimpleDialog.OnClickListener() {
                    @Override
                    public void onClick(SimpleDialog dialog) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                        dialog.dismiss();
                    }
                })
                .setPositiveTextColor(R.color.rce_blue)
                .setCancelable(false)
                .build();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the pattern-lock item is wired to this handler.
        if (id == R.id.liv_pattern_lock) {
            Intent patternLockIntent = new Intent(this, PatternLockManageActivity.class);
            startActivityForResult(patternLockIntent, REQUEST_CODE_ENABLE_PATTERN);
        }


    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        String title = getResources().getString(R.string.rce_setting_security_login);
        actionBar.setTitle(title);
        actionBar.setOptionVisible(View.GONE);
        super.onCreateActionBar(actionBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from the pattern screen or system Settings. On Android
        // onActivityResult runs before onResume, so a pattern just enabled turns screen lock on
        // there and this branch keeps it. With pattern lock off and fingerprint off, screen lock
        // is forced off.
        if (PatternLockManager.isEnabled(this)) {
            mUsingPatternLockItem.setDetail(getResources().getString(R.string.rce_pattern_enabled));
        } else {
            mUsingPatternLockItem.setDetail(getResources().getString(R.string.rce_pattern_disabled));

            boolean shouldNotToSet = !FingerPrintUtil.getFingerPrintEnabled(this);
            if (shouldNotToSet) {
                mForScreenLockItem.setCheckedImmediately(false);
                LockManager.getInstance().setScreenLockEnabled(false);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the pattern screen turns screen lock on; other results leave it
        // to the check in onResume.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ENABLE_PATTERN) {
            mForScreenLockItem.setCheckedImmediately(true);
            LockManager.getInstance().setScreenLockEnabled(true);
        }
    }
}

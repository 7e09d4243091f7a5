/*
 * Asks the signed-in user to re-enter their account password before a lock-related action, then
 * acts on the required INTENT_WHAT extra. On a verified password it either opens
 * CreatePatternLockActivity or returns RESULT_OK. onCreate reads that extra, wires the views and
 * shows the cached portrait and account name. A TextWatcher turns the delete, visibility and
 * verify controls on while the field has text and off when it is empty. onClick sends the typed
 * text to AuthTask.verifyPwd; success goes through onSuccessAction, which finishes the activity in
 * every case, and failure shows a toast on the UI thread.
 */
package cn.rongcloud.rce.lock.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.SystemUtil;

import io.rong.imageloader.core.ImageLoader;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView mRootLayout;
    private EditText mEditText;
    private View mDelete;
    private View mPasswordVisible;

    private Button mButton;

    private Context mContext;

    /**
     * Requested action taken from the intent, matched in onSuccessAction against INTENT_ENABLE,
     * INTENT_CHANGE and INTENT_DISABLE; any other non-empty value only finishes the screen.
     */
    private String mWhat;

    public static final String INTENT_WHAT = "keyWhat";

    public static final String INTENT_CHANGE = "change";
    public static final String INTENT_DISABLE = "disable";
    public static final String INTENT_ENABLE = "enable";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWhat = getIntent().getStringExtra(INTENT_WHAT);
        // Fails at once when the extra is absent or empty, because onSuccessAction switches on
        // this string and a null String in a switch throws.
        if(TextUtils.isEmpty(mWhat)) {
            throw new RuntimeException("To use this activity, you must put an extra of key INTENT_WHAT with the intent that used to start this activity");
        }
        mContext = this;
        setContentView(R.layout.rce_activity_gesture_verify);
        mRootLayout = findViewById(R.id.root_layout);
        mEditText = findViewById(R.id.verifyPwd);
        mDelete = findViewById(R.id.delete);
        mPasswordVisible = findViewById(R.id.password_visible);
        mButton = findViewById(R.id.verifyButton);
        mDelete.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mPasswordVisible.setOnClickListener(this);
        // The delete and visibility controls stay unclickable until the TextWatcher sees at least
        // one character.
        mDelete.setClickable(false);
        mPasswordVisible.setClickable(false);
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A root view more than 100dp taller than this layout means something, such as the
                // soft keyboard, covers the bottom of the screen. For example, at density 3 the
                // threshold is 300px, so a 1920px root over a 1100px layout differs by 820 and
                // scrolls down to keep the field and button visible.
                int miniHeight = SystemUtil.dp2px(mContext, 100);
                if(mRootLayout.getRootView().getHeight() - mRootLayout.getHeight() > miniHeight) {
                    mRootLayout.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
        ImageView head = findViewById(R.id.verify_head);
        StaffInfo user = CacheTask.getInstance().getMyStaffInfo();
        String url = user.getPortraitUrl();
        // With no portrait URL, a default avatar generated from the cached staff info is shown
        // instead.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(url)?
                        DefaultPortraitGenerate.generateDefaultAvatar(CacheTask.getInstance().getMyStaffInfo()) : url, head);
        TextView account = findViewById(R.id.verify_account);
        account.setText(CacheTask.getInstance().getAccount());
        mEditText.setTypeface(Typeface.DEFAULT);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the controls; deleting the last character disables
                // them again.
                if(s.length() >= 1) {
                    enableButtons();
                } else {
                    disableButtons();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_security_verification);
        actionBar.setOptionVisible(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.delete) {
            mEditText.setText("");
        } else if(v.getId() == R.id.verifyButton) {
            // The Boolean passed to onSuccess is not inspected, so any success callback proceeds.
            // Only onFail posts its work to the UI thread through runOnUiThread before showing a
            // toast.
            AuthTask.getInstance().verifyPwd(mEditText.getText().toString(), new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    onSuccessAction();
                }

                @Override
                public void onFail(final RceErrorCode errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A username/password mismatch shows the localized wrong-password
                            // string; every other error shows the error code's own message.
                            if(errorCode.equals(RceErrorCode.USER_USERNAME_PASSWORD_NOT_MATCH)) {
                                Toast.makeText(PasswordVerifyActivity.this, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PasswordVerifyActivity.this, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else if(v.getId() == R.id.password_visible) {
            // The cursor position is saved here and restored after the input type changes, so the
            // caret stays where the user left it.
            int selection = mEditText.getSelectionStart();
            if(isVisiblePasswordInputType(mEditText.getInputType())) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            mEditText.setSelection(selection);
        }
    }

    private void enableButtons() {
        mDelete.setVisibility(View.VISIBLE);
        mDelete.setClickable(true);
        mPasswordVisible.setClickable(true);
        mButton.setEnabled(true);
    }

    private void disableButtons() {
        mDelete.setVisibility(View.INVISIBLE);
        mDelete.setClickable(false);
        mPasswordVisible.setClickable(false);
        mButton.setEnabled(false);
    }

    private void onSuccessAction() {
        // Enable and change both continue to drawing a new pattern. Disable only reports
        // RESULT_OK, which reaches a caller that started this screen for a result.
        switch (mWhat) {
            case INTENT_ENABLE:
            case INTENT_CHANGE:
                startActivity(new Intent(this, CreatePatternLockActivity.class));
                break;
            case INTENT_DISABLE:
                setResult(RESULT_OK);
                break;
            default:
                break;
        }
        // Runs after every branch, so this screen is removed whichever action was requested.
        finish();
    }

    /**
     * Masks out flag bits and keeps only the class and variation. For example, TYPE_CLASS_TEXT
     * (0x1) with VISIBLE_PASSWORD (0x90) and a no-suggestions flag still reduces to 0x91 and
     * matches, while the hidden PASSWORD variation gives 0x81 and does not.
     */
    private static boolean isVisiblePasswordInputType(int inputType) {
        final int variation =
                inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        return variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }
}

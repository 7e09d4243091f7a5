/*
 * Edits a group's name and returns the saved name to the caller. The editor is pre-filled from the
 * intent's GROUP_NAME, and the Save option changes colour and clickability as the trimmed text
 * becomes empty or non-empty. Save trims the text, runs it through AndroidEmoji.ensure, rejects
 * one-character names, closes without a request when nothing changed, and otherwise asks GroupTask
 * to rename the group whose id comes from TARGET_ID. Toolbar back and system back both go through
 * checkPromptSave, which asks whether to save when the text differs from the original.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.emoticon.AndroidEmoji;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChangeGroupNameActivity extends BaseActivity {
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;
    private ClearWriteEditText groupNameText;
    private TextView optionsTextView;
    /**
     * Original name from the intent; both save paths compare against it to skip a request when the
     * name is unchanged.
     */
    private String groupName;

    static {
        initJoinPoints();
    }

    // Join point for the onCreate aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ChangeGroupNameActivity.java", ChangeGroupNameActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.ChangeGroupNameActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 33);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_change_group_name);

        groupNameText = (ClearWriteEditText) findViewById(R.id.changeGroupName);
        groupName = getIntent().getStringExtra(Const.GROUP_NAME);
        if (!TextUtils.isEmpty(groupName)) {
            groupNameText.setText(groupName);
        }
        groupNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newName = s.toString().trim();
                // Whitespace-only text trims to length 0, so "   " greys the option out just as
                // empty text does.
                optionsTextView.setTextColor(newName.length() >= 1 ? getResources().getColor(R.color.color_primary) : getResources().getColor(R.color.color_gray_text));
                optionsTextView.setClickable(newName.length() >= 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        View v = actionBar.setActionBar(R.layout.rce_actionbar_option_text);

        ImageButton back = (ImageButton) v.findViewById(R.id.imgbtn_custom_nav_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkPromptSave())
                    finish();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_group_name);
        optionsTextView = (TextView) v.findViewById(R.id.tv_custom_nav_option);
        optionsTextView.setText(R.string.rce_save);
        optionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeated taps so the rename is not sent twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                String newName = AndroidEmoji.ensure(groupNameText.getText().trim()).toString();
                // Only a non-empty name shorter than two characters is stopped here: "A" shows the
                // length toast, while "AB" goes on.
                if (!TextUtils.isEmpty(newName) && newName.length() < 2) {
                    // 群名最少两个字
                    Toast.makeText(ChangeGroupNameActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newName.equals(groupName)) {
                    finish();
                    return;
                }
                updateGroupName(newName);
            }
        });
    }

    /**
     * The group id is read from the intent on each call. Success and failure both close the
     * screen, but only success sets RESULT_OK with the new name; failure passes the error code to
     * the base callback first.
     */
    private void updateGroupName(final String name) {
        String groupId = getIntent().getStringExtra(Const.TARGET_ID);
        BooleanResultCallback callback = new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Intent intent = new Intent();
                intent.putExtra(Const.GROUP_NAME, name);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode code) {
                super.onFalseOnUiThread(code);
                finish();
            }
        };
        GroupTask.getInstance().updateGroupName(groupId, name, callback);
    }

    /**
     * Returns true when it shows the dialog, so callers must not finish themselves. The comparison
     * uses the untrimmed text: with original "Team" and text "Team ", the prompt appears, and
     * choosing save trims to "Team", which matches, so the screen closes without a request.
     */
    private boolean checkPromptSave() {
        final String name = groupNameText.getText();
        if (!TextUtils.isEmpty(name) && !name.equals(groupName)) {
            PromptDialog promptDialog = PromptDialog.newInstance(this, "", getString(R.string.rce_prompt_save));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    String newName = AndroidEmoji.ensure(name.trim()).toString();
                    // Unlike the Save button, this path has no empty check, so text of only spaces
                    // that differs from the original trims to "" and gets the length toast.
                    if (newName.length() < 2) {
                        Toast.makeText(ChangeGroupNameActivity.this, R.string.rce_group_name_length_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newName.equals(groupName)) {
                        finish();
                        return;
                    }
                    updateGroupName(newName);
                }

                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }
            });
            promptDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Default back runs only when no save prompt was shown.
        if (!checkPromptSave()) {
            super.onBackPressed();
        }
    }
}

/*
 * Lets the user edit a contact's alias and returns the saved value to the caller. onCreate reads
 * the current alias, user id and display name from the launching intent and prefills the editor
 * with the alias, or with the name when there is no alias. Saving goes through updateContactAlias,
 * which asks UserTask to store the alias and, on success, finishes with the new alias in the
 * result intent. The back arrow and the system back key both go through checkPromptSave, which
 * either lets the screen close or shows a save/discard dialog that ends in the same save path or a
 * delayed finish.
 */
package cn.rongcloud.rce.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.pin.PinEvent;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ClearWriteEditText;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.eventbus.EventBus;

public class SetAliasActivity extends BaseActivity {
    /**
     * alias and name keep the values passed in, so later edits are compared with the starting
     * state; uid identifies whose alias is updated.
     */
    private String alias, uid, name;
    private ClearWriteEditText aliasText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_alias);

        alias = getIntent().getStringExtra(Const.USER_ALIAS);
        uid = getIntent().getStringExtra(Const.USER_ID);
        name = getIntent().getStringExtra(Const.USER_NAME);

        aliasText = (ClearWriteEditText) findViewById(R.id.setAlias);

        // The alias takes precedence over the name. With alias "Boss" and name "Li", the field
        // shows "Boss"; with no alias, it shows "Li"; with neither, it stays empty.
        if (!TextUtils.isEmpty(alias)) {
            aliasText.setText(alias);
        } else if (!TextUtils.isEmpty(name)) {
            aliasText.setText(name);
        }

        aliasText.setClearButtonVisibility(View.VISIBLE);
    }




    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton leftBack = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPromptSave returns true when it has opened a dialog, and then the dialog
                // decides whether the screen closes.
                if (!checkPromptSave()) {
                    finish();
                }
            }
        });
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_alias);
        TextView rightFinish = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_option);
        rightFinish.setText(R.string.rce_save);
        rightFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = aliasText.getText();
                // An unchanged alias closes the screen without setting a result. The comparison is
                // with the original alias only, so when there was no alias and the prefilled name
                // is saved as is, "Li" differs from null and is sent as the new alias.
                if (alias.equals(SetAliasActivity.this.alias)) {
                    finish();
                } else {
                    updateContactAlias(alias);
                }
            }
        });
    }

    private void updateContactAlias(final String alias) {
            // The event is posted before the server call returns, so listeners are told of a
            // change even if the update later fails.
            EventBus.getDefault().post(new PinEvent.PinUserInfoChangeEvent());
        UserTask.getInstance().updateStaffAlias(
                uid, alias, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // The caller reads the saved alias under Const.ALIAS from this result.
                        Intent backIntent = new Intent();
                        backIntent.putExtra(Const.ALIAS, alias);
                        setResult(RESULT_OK, backIntent);
                        finish();
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode error) {
                        super.onFalseOnUiThread(error);
                        // On failure the screen stays open with the typed text intact, so the user
                        // can try again.
                        Toast.makeText(SetAliasActivity.this, getString(R.string.rce_network_error), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
        );
    }

    private boolean checkPromptSave() {
        final String newAlias = aliasText.getText();
        // Text equal to the original alias or to the prefilled name counts as unchanged, so
        // leaving the default text closes the screen without a prompt.
        if (newAlias == null || newAlias.equals(alias) || newAlias.equals(name)) {
            return false;
        }

        PromptDialog dialog = PromptDialog.newInstance(this, "", getString(R.string.rce_prompt_save));
        dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
            @Override
            public void onPositiveButtonClicked() {
                updateContactAlias(newAlias);
            }

            @Override
            public void onNegativeButtonClicked() {
                // Discarding waits 200 ms before finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }
        });
        dialog.show();
        // true tells both back handlers not to close the screen themselves.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no save prompt was shown.
        if (!checkPromptSave()) {
            super.onBackPressed();
        }
    }
}

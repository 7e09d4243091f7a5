/*
 * Shows the extra settings for one contact: their alias, the star (favourite) mark, and friend add
 * or delete controls. onCreate reads the alias and staff id, wires the alias row to
 * SetAliasActivity and the star switch to markContact, then initView sets up the friend controls
 * and updateMarkState loads the current star state. The broadcasting flag is shared between the
 * switch listener and the async callbacks, so that changes made by code are not sent back to the
 * server. When the user leaves through either back path, setBackIntent returns the latest alias
 * and whether the star state differs from its loaded value.
 */
package cn.rongcloud.rce.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.contact.InviteFriendActivity;
import cn.rongcloud.rce.ui.contactx.portal.FriendActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.PromptDialog;

public class SetUserProfileActivity extends BaseActivity {

    /**
     * Switch listener gate. When it is false, the next checked change is treated as made by code
     * and does not call markContact. The listener sets it back to true after every change.
     */
    private boolean broadcasting = true;
    private String alias,staffId;
    private Button btnDeleteFriend;
    private ListItemTextView itemTextViewAddFriend;
    private ListItemSwitchButton markSwitchButton;
    /**
     * Star state as loaded by updateMarkState. markContact does not update it, so setBackIntent
     * can compare the final switch position with the starting one.
     */
    private boolean isFavContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_set_user_profile);

        alias = getIntent().getStringExtra(Const.USER_ALIAS);
        staffId = getIntent().getStringExtra(Const.USER_ID);
        findViewById(R.id.liv_alias_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetUserProfileActivity.this, SetAliasActivity.class);
                intent.putExtra(Const.USER_ALIAS, alias);
                intent.putExtra(Const.USER_ID, staffId);
                intent.putExtra(Const.USER_NAME, getIntent().getStringExtra(Const.USER_NAME));
                // Request code 42 is the one onActivityResult matches to pick up the edited alias.
                startActivityForResult(intent, 42);
            }
        });
        markSwitchButton = (ListItemSwitchButton) findViewById(R.id.lisBtn_mark);
        markSwitchButton.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made by the user reach markContact; when a callback sets the
                // switch, it clears broadcasting first, so this listener skips the call once and
                // re-arms.
                if (broadcasting) {
                    markContact(isChecked);
                }
                broadcasting = true;
            }
        });
        initView();
        updateMarkState();
    }

    private void initView() {
        itemTextViewAddFriend = (ListItemTextView) findViewById(R.id.liv_add_friend);
        btnDeleteFriend = (Button) findViewById(R.id.btn_delete_friend);
        // With the friend feature turned off, both friend controls are hidden and neither the
        // friend query nor their click listeners are set up.
        if (!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_FRIEND)) {
            itemTextViewAddFriend.setVisibility(View.GONE);
            btnDeleteFriend.setVisibility(View.GONE);
            return;
        }
        // Which of the two controls is visible is decided only when this query returns; if it
        // never succeeds, the layout's default visibility stays.
        FriendTask.getInstance().isFriend(staffId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean isFriend) {
                if (isFriend) {
                    btnDeleteFriend.setVisibility(View.VISIBLE);
                    itemTextViewAddFriend.setVisibility(View.GONE);
                } else {
                    btnDeleteFriend.setVisibility(View.GONE);
                    itemTextViewAddFriend.setVisibility(View.VISIBLE);
                }
            }
        });
        itemTextViewAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddFriend();
            }
        });
        btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFriend();
            }
        });
    }

    private void doAddFriend() {
        Intent intent = new Intent(this, InviteFriendActivity.class);
        intent.putExtra(Const.USER_ID, staffId);
        startActivity(intent);
    }

    private void deleteFriend() {
        // Deletion runs only after the user confirms; cancelling does nothing.
        PromptDialog.newInstance(this, null, getString(R.string.rce_tip_delete_friend), getString(R.string.rce_button_delete))
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        doDeleteFriend();
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                }).show();
    }

    // 删除好友
     private void doDeleteFriend() {
        FriendTask.getInstance().deleteFriend(staffId,new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_delete_friend_success), Toast.LENGTH_SHORT).show();

                // FLAG_ACTIVITY_CLEAR_TOP brings an existing FriendActivity to the front and
                // removes the activities above it in the task, and this screen is finished as
                // well.
                Intent intent = new Intent(SetUserProfileActivity.this, FriendActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                RceLog.d(TAG, "delete friend failed " + error);
                Toast.makeText(SetUserProfileActivity.this, getString(R.string.rce_operation_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        ImageButton leftBack = (ImageButton) actionBarView.findViewById(R.id.imgbtn_custom_nav_back);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result has to be set before finish(), so the caller receives the alias and
                // the star change.
                setBackIntent();
                finish();
            }
        });
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_custom_nav_title);
        title.setText(R.string.rce_more_setting);
    }

    private void updateMarkState() {
        // The switch cannot be clicked while the star query is pending, so the user cannot toggle
        // it before its real state is known; both callbacks re-enable it.
        markSwitchButton.setClickable(false);
        UserTask.getInstance().isStarContact(staffId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                isFavContact = true;
                // broadcasting is cleared before the switch is set to checked, so the listener
                // does not send an addStarContact for a state that is already stored.
                broadcasting = false;
                markSwitchButton.setCheckedImmediately(true);
                markSwitchButton.setClickable(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode error) {
                // The false branch covers both "not starred" and a failed query, and in either
                // case the switch shows unchecked.
                isFavContact = false;
                markSwitchButton.setCheckedImmediately(false);
                markSwitchButton.setClickable(true);
            }
        });
    }

    private void setBackIntent() {
        Intent backIntent = new Intent();
        backIntent.putExtra(Const.ALIAS, alias);
        // The change flag is set only when the final switch state differs from the loaded one. For
        // example, with starred = true, turning the switch off sets the flag; turning it off and
        // on again leaves no flag.
        boolean setFavParam = markSwitchButton.isChecked();
        if (isFavContact != setFavParam) {
            backIntent.putExtra(Const.FAV_CONTACT_CHANGED, true);
        }
        setResult(RESULT_OK, backIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the alias editor (request 42) updates the local alias.
        // Results that are not OK go to the superclass, while OK results with any other code are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 42:
                    String newAlias = data.getStringExtra(Const.ALIAS);
                    if (!newAlias.equals(alias)) {
                        alias = newAlias;
                    }
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // System back returns the same result as the back arrow.
        setBackIntent();
        super.onBackPressed();
    }

    private void markContact(boolean isChecked) {
        if (isChecked) {
            UserTask.getInstance().addStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onFalseOnUiThread(RceErrorCode error) {
                    // If the server call fails, the switch goes back to its previous position.
                    // broadcasting is cleared first, so this rollback does not trigger another
                    // server call.
                    broadcasting = false;
                    markSwitchButton.setChecked(false);
                }

                @Override
                public void onTrueOnUiThread() {
                }
            });
        } else {
            UserTask.getInstance().deleteStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onFalseOnUiThread(RceErrorCode error) {
                    broadcasting = false;
                    markSwitchButton.setChecked(true);
                }

                @Override
                public void onTrueOnUiThread() {
                }
            });
        }
    }
}

/*
 * Shows a detail screen for a robot contact and lets the user open a private chat with it.
 * onCreate reads the robot's user id from the launching intent, wires the send button and asks
 * FriendTask for the file transfer helper's info. Only when that callback succeeds on the UI
 * thread is the portrait URL stored and the views bound and filled. The title and description stay
 * empty strings unless the user id matches the configured file transfer robot id. Both the send
 * button and the action bar back button finish the activity.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.FriendTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

public class RobotDetailActivity extends BaseActivity {
    /**
     * Empty by default, so the name view and the chat title are blank for any robot other than the
     * file transfer one.
     */
    private String title = "";
    private String description = "";
    private String portrait;
    private AsyncImageView portraitView;
    private TextView nameView;
    private TextView descriptionView;
    private Button sendMessageButton;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_detail_info);
        userId = getIntent().getStringExtra(Const.USER_ID);
        // Set before the async lookup returns, so tapping send works early, with title still empty
        // at that point.
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMTask.IMKitApi
                    .startConversation(RobotDetailActivity.this, Conversation.ConversationType.PRIVATE, userId, title);
                RobotDetailActivity.this.finish();
            }
        });
        FriendTask.getInstance().getFileTransferHelperInfo(new SimpleResultCallback<UserBasicInfo>() {
            @Override
            public void onSuccessOnUiThread(UserBasicInfo userBasicInfo) {
                // The portrait always comes from the file transfer helper's info, whatever userId
                // is.
                portrait = userBasicInfo.getPortraitUrl();
                initViews();
            }
        });
    }

    private void initViews() {
        portraitView = (AsyncImageView)findViewById(R.id.img_portrait);
        nameView = (TextView)findViewById(R.id.tv_name);
        descriptionView = (TextView)findViewById(R.id.tv_detail);
        sendMessageButton = (Button)findViewById(R.id.btn_send);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMTask.IMKitApi
                    .startConversation(RobotDetailActivity.this, Conversation.ConversationType.PRIVATE, userId, title);
                finish();
            }
        });
        // Title and description must be chosen before updateViews reads them.
        initVariables();
        updateViews();
    }

    private void initVariables() {
        // equals is called on the intent extra, so the launching intent must carry Const.USER_ID.
        if (userId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            title = getResources().getString(R.string.rce_file_transfer);
            description = getResources().getString(R.string.rce_file_transfer_description);
        }
    }

    private void updateViews() {
        portraitView.setAvatar(portrait, R.drawable.common_file_robot);
        nameView.setText(title);
        // An empty description hides the detail view rather than leaving a blank line.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        View view = actionBar.setActionBar(R.layout.rce_actionbar_option_text);
        view.findViewById(R.id.imgbtn_custom_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotDetailActivity.this.finish();
            }
        });
    }
}

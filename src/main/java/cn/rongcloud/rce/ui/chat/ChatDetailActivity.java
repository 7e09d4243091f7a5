/*
 * Shows the settings for one conversation and lets the user pin it, mute it, clear its messages,
 * or open its file and picture lists. The conversation is identified by the type and target id
 * read from the launching intent. initCommonView fetches the stored conversation info and attaches
 * the switch listeners only after that reply arrives, whether it succeeds or fails. Each switch
 * change goes first through ConversationTask, and only when that reports true is the same setting
 * copied into the IM kit. onCreate must run before any other method here, because every call uses
 * targetId and conversationType.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.ConversationTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.ConversationInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.file.FileListActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.modulebase.aspect.BuryStatisticsUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 聊天详情页
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are set once in onCreate from the intent and passed unchanged to every
     * conversation call and to the activities this screen opens.
     */
    public String targetId;
    public Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The type travels as its int value and is turned back into the enum with setValue. A
        // missing extra makes the default 0 the value that is converted.
        conversationType = Conversation.ConversationType.setValue(intent.getIntExtra(Const.CONVERSATION_TYPE, 0));
        targetId = intent.getStringExtra(Const.TARGET_ID);
    }

    @Override
    public void onCreateActionBar(ActionBar ab) {
        // The action bar keeps only its title here, because the option button is hidden.
        ab.setOptionVisible(View.GONE);
        ab.setTitle(getResources().getString(R.string.rce_chat_title));
    }

    public void initCommonView() {
        final ListItemSwitchButton setChatToTopButton = (ListItemSwitchButton) findViewById(R.id.setChatTop);
        final ListItemSwitchButton chatNotifyButton = (ListItemSwitchButton) findViewById(R.id.setChatNotifyState);
        findViewById(R.id.clearChatMessage).setOnClickListener(this);
        findViewById(R.id.itv_msg_file).setOnClickListener(this);
        findViewById(R.id.itv_msg_images).setOnClickListener(this);
        // The initial switch states come from the stored conversation info. A null result leaves
        // both switches unchecked, just as a failed request does.
        ConversationTask.getInstance().getConversationInfo(conversationType, targetId, new SimpleResultCallback<ConversationInfo>() {
            @Override
            public void onSuccessOnUiThread(ConversationInfo result) {
                if (result != null) {
                    if (result.isTop()) {
                        setChatToTopButton.setCheckedImmediately(true);
                    }
                    if (result.isMute()) {
                        chatNotifyButton.setCheckedImmediately(true);
                    }
                }
                // The listeners are attached only after the switches are preset. That way
                // setCheckedImmediately cannot fire the listeners and send pin or mute requests
                // the user never made.
                initSetChatToTop(setChatToTopButton);
                initChatNotifyState(chatNotifyButton);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                // On failure the switches keep their default unchecked state but still get
                // listeners, so the user can change them. The error is then passed to the default
                // handling.
                initSetChatToTop(setChatToTopButton);
                initChatNotifyState(chatNotifyButton);
                super.onFailOnUiThread(errorCode);
            }
        });
    }

    private void initSetChatToTop(ListItemSwitchButton setChatToTop) {
        setChatToTop.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                BuryStatisticsUtil.onDynamicClick("STICKY_TOP");
                // isChecked is final because the callback captures it. The IM kit is updated only
                // when the server-side call reports true, so both sides change together on
                // success.
                ConversationTask.getInstance().setConversationTop(conversationType, targetId, isChecked,
                        new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                setConversationToTop(isChecked);
                            }
                        }
                );
            }
        });
    }

    private void setConversationToTop(boolean isTop) {
        // A null callback is passed, so the outcome of the IM kit update is not observed here.
        IMTask.IMKitApi.setConversationToTop(conversationType, targetId, isTop, null);
    }

    private void initChatNotifyState(ListItemSwitchButton chatNotifyState) {
        chatNotifyState.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                BuryStatisticsUtil.onDynamicClick("MUTE_NOTIF");
                ConversationTask.getInstance().setConversationMuteStatus(
                        conversationType,
                        targetId,
                        isChecked,
                        new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                setConversationDisturb(isChecked);
                            }
                        }
                );
            }
        });
    }

    private void setConversationDisturb(boolean isChecked) {
        // Checked maps to DO_NOT_DISTURB and unchecked to NOTIFY. For example, switching mute on
        // sends DO_NOT_DISTURB for this conversation.
        IMTask.IMKitApi.setConversationNotificationStatus(
                conversationType, targetId,
                isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                null
        );
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clearChatMessage) {
            BuryStatisticsUtil.onDynamicClick("CLEAR_HISTORY");
            // The dialog has an empty title, and its message and positive label come from string
            // resources.
            PromptDialog dialog = PromptDialog.newInstance(
                    v.getContext(),
                    "",
                    getString(R.string.rce_clean_chat_message),
                    getString(R.string.rce_clear));
            // The positive button is coloured with the warning colour because it starts an
            // irreversible clear.
            dialog.setPositiveTextColor(getResources().getColor(R.color.rce_prompt_dialog_warning_button_color));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    BuryStatisticsUtil.onDynamicClick("CLEAR_CACHE");
                    // Messages are cleared only after the user confirms. A true result shows the
                    // success toast, a false result shows nothing, and an error shows the failure
                    // toast.
                    IMTask.IMKitApi.clearMessages(conversationType, targetId,
                            new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    if (aBoolean) {
                                        Toast.makeText(ChatDetailActivity.this, R.string.rce_clean_chat_message_success, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {
                                    Toast.makeText(ChatDetailActivity.this, getString(R.string.rce_clean_chat_message_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            }).show();

        } else if(v.getId() == R.id.itv_msg_file){
            Intent intent = new Intent(this, FileListActivity.class);
            // The file list receives the same Const keys and int type encoding that this activity
            // reads in onCreate.
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            startActivity(intent);
        } else if(v.getId() == R.id.itv_msg_images){

            Intent intent = new Intent(this, ConversationPicturesPreviewActivity.class);
            // The picture preview is given the literal keys "target_id" and "conversation_type"
            // rather than the Const keys. The type is again sent as its int value.
            intent.putExtra("target_id",targetId);
            intent.putExtra("conversation_type",conversationType.getValue());
            startActivity(intent);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only forwarded to the superclass, since this screen starts no activity for
        // a result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

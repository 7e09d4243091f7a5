/*
 * Shows details for a one-to-one conversation: the peer's name and portrait, a star-contact
 * switch, and entries for message search, picture preview, old history and turning the chat into a
 * group. The name and ids come from intent extras. StaffInfo is then loaded asynchronously to
 * refresh the name and portrait, and to hide the add-member entry when IAM.granted refuses. The
 * file-transfer robot hides the switch and the add-member entry and shows its own avatar. The
 * EventBus registration in onCreate, removed in onDestroy, delivers alias, staff-info and
 * back-to-list events. Group creation takes two results in turn: first the contact picker, then
 * SetGroupInfoActivity.
 */
package cn.rongcloud.rce.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserBasicInfo;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.contactx.portal.JumpRContactDetailUtils;
import cn.rongcloud.rce.ui.group.ConversationMessageSearchActivity;
import cn.rongcloud.rce.ui.group.SetGroupInfoActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;

import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.router.SchemeUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PrivateChatDetailActivity extends ChatDetailActivity {

    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    private static final JoinPoint.StaticPart ON_DESTROY_JOIN_POINT;

    static {
        Factory factory = new Factory("PrivateChatDetailActivity.java", PrivateChatDetailActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.chat.PrivateChatDetailActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 79);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.chat.PrivateChatDetailActivity", "", "",
                        "", "void"), 224);
    }

    /**
     * Portrait URL from the most recent StaffInfo shown.
     */
    private String portraitUri;


    private ListItemSwitchButton markSwitchButton;
    TextView userNameTextView;
    /**
     * Name currently displayed, taken first from the intent and then replaced by the staff alias
     * or name; it is also used as the message-search title.
     */
    private String userName;

    /**
     * Staff name without the alias; shown again when an alias-change event carries an empty alias.
     */
    private String originalName;
    private Context mContext;

    private ListItemTextView addMemberItem;

    private StaffInfo staffInfo;

    /**
     * Comes from the TARGET_ID extra and is the key for every star-contact call; the other lookups
     * use the inherited targetId.
     */
    private String staffId;
    /**
     * From the USER_ID extra; sent as the destination user code on the old-history page.
     */
    private String chatUserId;
    private ListItemTextView findOldHistoryMsg;
    private TextView tvDetail;
    AsyncImageView portraitImageView;
    /**
     * Last starred state reported by the star-contact query.
     */
    private boolean isFavContact;
    private View addMemberItemDivider;
    /**
     * 标识是否在广播状态
     */
    private boolean broadcasting = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // onCreate 执行前通知切面
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        // The aspect sees onCreate before the base class sets up the conversation fields.
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.rce_activity_private_chat_detail);
        Intent intent = getIntent();
        userName = intent.getStringExtra(Const.NAME);
        staffId = intent.getStringExtra(Const.TARGET_ID);
        chatUserId = intent.getStringExtra(Const.USER_ID);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        userNameTextView.setText(userName);
        portraitImageView = (AsyncImageView) findViewById(R.id.userPortrait);
        addMemberItem = (ListItemTextView) findViewById(R.id.liv_add_member);
        addMemberItemDivider = findViewById(R.id.divider_add_member);
        findOldHistoryMsg = (ListItemTextView) findViewById(R.id.findOldHistoryMessage);
        markSwitchButton = (ListItemSwitchButton) findViewById(R.id.setRecentContacts);


        // Opens the old-history web page for this peer. The account code is read from shared
        // preferences, with a default if none is stored. The page URL is prefixed with
        // SCHEMA_BROWSER so SchemeUtil opens it through the app's browser scheme. Any exception is
        // only printed.
        findOldHistoryMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuryStatisticsUtil.onDynamicClick("OLD_HISTORY");
                try {
                    SPUtil spUtil = SPUtil.getInstance("sp_name_long_for");
                    String usercode = spUtil.getString("LX_ACCOUNT", "EXAMPLE_CORP");
                    String url = "https://portal.example:20003/#/record?usercode="+usercode+"&destusercode="+chatUserId;
                    url = SCHEMA_BROWSER + url;
                    SchemeUtil.openCommonURI(mContext, url, true);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        // The callback runs on the UI thread. A null result keeps the name from the intent and
        // leaves the add-member entry visible.
        UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(final StaffInfo staffInfo) {
                if (staffInfo != null) {
                    PrivateChatDetailActivity.this.staffInfo = staffInfo;
                    originalName = staffInfo.getName();
                    updateStaffPortrait(PrivateChatDetailActivity.this.staffInfo);

                    // Hides the add-member entry and its divider when IAM.granted refuses this
                    // staff member.
                    if (!IAM.granted(staffInfo.getUserId(), staffInfo.isExecutive())) {
                        addMemberItem.setVisibility(View.GONE);
                        addMemberItemDivider.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The file-transfer robot cannot be starred or added to a group. Its avatar comes from the
        // local database: a generated avatar when the portrait URL is empty, otherwise the URL,
        // with the robot drawable as the placeholder in both cases.
        if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            //文件助手不显示被标记为通讯录的切换按钮
            if (markSwitchButton != null) {
                markSwitchButton.setVisibility(View.GONE);
            }
            UserBasicInfo userBasicInfo =
                    UserTask.getInstance().getRobotUserInfoFromDb(targetId);
            addMemberItem.setVisibility(View.GONE);
            addMemberItemDivider.setVisibility(View.GONE);
            tvDetail.setVisibility(View.VISIBLE);
            if (userBasicInfo != null) {
                if (TextUtils.isEmpty(userBasicInfo.getPortraitUrl())) {
                    portraitImageView.setAvatar(userBasicInfo.getId(),
                            userBasicInfo.getName(), R.drawable.common_file_robot);
                } else {
                    portraitImageView.setAvatar(userBasicInfo.getPortraitUrl(), R.drawable.common_file_robot);
                }
            }
        }
        // Runs after the robot-specific visibility changes, once the base-class setup shared by
        // the detail screens is ready.
        initCommonView();

        portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portrait taps on the file-transfer robot do nothing; any other peer opens its
                // contact detail.
                if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    return;
                }
                JumpRContactDetailUtils.JumpRContactDetail(targetId);
            }
        });
        addMemberItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuryStatisticsUtil.onDynamicClick("ADD_MEMBER");
                ArrayList<String> existMembers = new ArrayList<>();
                existMembers.add(targetId);
                // The peer is the only existing member, so the pick limit passed on is 999 - 1 =
                // 998.
                int filterNum = 999 - existMembers.size();
                SimpleContactMultiPickActivity.startPickForResult(
                        PrivateChatDetailActivity.this,
                        IntentRequestCode.CHAT_PRIVATE_TO_GROUP,
                        null,
                        existMembers,
                        filterNum,
                        PickManager.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE,
                        getString(R.string.rce_group_member_maximum, 1000)
                );
            }
        });

        findViewById(R.id.itv_msg_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivateChatDetailActivity.this, ConversationMessageSearchActivity.class);
                // The search screen gets the conversation type value, the id, and the currently
                // displayed name as its title.
                intent.putExtra("conversationType", conversationType.getValue());
                intent.putExtra("conversationId", targetId);
                intent.putExtra("conversationTitle", userName);
                startActivity(intent);
            }
        });

        findViewById(R.id.itv_msg_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] requestPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                boolean requestResult = PermissionCheckUtil.requestPermissions(PrivateChatDetailActivity.this, requestPermission);
                // When requestPermissions returns false, the click ends here and the preview does
                // not open on this tap.
                if (!requestResult) {
                    return;
                }

                Intent intent = new Intent(PrivateChatDetailActivity.this, ConversationPicturesPreviewActivity.class);
                intent.putExtra("target_id", targetId);
                intent.putExtra("conversation_type", conversationType.getValue());
                startActivity(intent);
            }
        });

        // Enables the onEventMainThread handlers below; onDestroy removes the registration.
        EventBus.getDefault().register(this);

        markSwitchButton.setSwitchButtonChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made by the user reach the server; when the code sets the switch,
                // broadcasting is false and this branch is skipped.
                if (broadcasting) {
                    BuryStatisticsUtil.onDynamicClick("FAVO_CONTACT");
                    markContact(isChecked);
                }
                broadcasting = true;
            }
        });
        // Called after the listener is attached, so the initial state it sets goes through the
        // broadcasting check.
        updateMarkState();
    }


    /**
     * An alias, when not empty, replaces the staff name on screen. An empty portrait URL gives a
     * generated avatar from the user id and name, with the default portrait drawable.
     */
    private void updateStaffPortrait(StaffInfo staffInfo) {
        userName = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            userName = staffInfo.getAlias();
        }

        userNameTextView.setText(userName);
        portraitUri = staffInfo.getPortraitUrl();
        if (TextUtils.isEmpty(portraitUri)) {
            portraitImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
        } else {
            portraitImageView.setAvatar(Uri.parse(portraitUri));
        }
    }

    @Override
    protected void onDestroy() {
        // onDestroy 执行前通知切面
        JoinPoint joinPoint = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        // The aspect is notified before the EventBus registration is removed and the base class is
        // destroyed.
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes this screen when an app-wide request to return to the conversation list is posted.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    public void onEventMainThread(Event.AliasChangedEvent event) {
        String alias = event.getAlias();
        // An empty alias shows originalName again; a non-empty one also becomes userName.
        if (!TextUtils.isEmpty(alias)) {
            userName = alias;
            userNameTextView.setText(userName);
        } else {
            userNameTextView.setText(originalName);
        }
    }

    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        // Staff-info events for other users are ignored; only the one for targetId refreshes the
        // name and portrait.
        if (targetId.equals(event.getStaffInfo().getUserId())) {
            staffInfo = event.getStaffInfo();
            updateStaffPortrait(staffInfo);
        }
    }
//  -------------------------------   加人相关  ------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the base class, so neither group step
        // continues.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Result of the contact picker; the picked ids start the group setup step.
            case IntentRequestCode.CHAT_PRIVATE_TO_GROUP:
                ArrayList<String> memberIds = data.getStringArrayListExtra("pickedIds");
                //创建新群
                addMember(memberIds);
                break;
            case IntentRequestCode.CHAT_GROUP_CREATE:
                String groupId = data.getStringExtra(Const.TARGET_ID);
                String groupName = data.getStringExtra(Const.NAME);
                // A group id opens the new group chat. RESULT_OK and finish are then sent even
                // without an id, so the caller sees success either way.
                if (groupId != null) {
                    IMTask.IMKitApi.startGroupChat(this, groupId, groupName);
                }
                setResult(RESULT_OK);
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 加人
     *
     * @param memberIds pickedIds
     */
    private void addMember(ArrayList<String> memberIds) {

        // An empty or missing pick creates no group.
        if (memberIds == null || memberIds.size() < 1) {
            return;
        }
        //加入当前聊天对象并跳转
        memberIds.add(staffInfo != null ? staffInfo.getUserId() : targetId);
        Intent intent = new Intent(this, SetGroupInfoActivity.class);
        intent.putStringArrayListExtra("groupMembers", memberIds);
        startActivityForResult(intent, IntentRequestCode.CHAT_GROUP_CREATE);
    }
//------------------ 通讯录标记 -------------------------------

    private void updateMarkState() {
        // The switch cannot be clicked until the server answers, so the user cannot toggle a state
        // that is not yet known.
        markSwitchButton.setClickable(false);
        UserTask.getInstance().isStarContact(staffId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {
                isFavContact = true;
                // Clearing broadcasting first keeps the programmatic change to checked from being
                // sent back as a new add request. The false branch sets the switch without
                // clearing it.
                broadcasting = false;
                markSwitchButton.setCheckedImmediately(true);
                markSwitchButton.setClickable(true);
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                isFavContact = false;
                markSwitchButton.setCheckedImmediately(false);
                markSwitchButton.setClickable(true);
            }
        });
    }

    /**
     * On success nothing changes, because the switch already shows the new state. On failure the
     * switch is reverted with broadcasting cleared, so the revert is not sent. Example: the user
     * turns it on, the add fails, and setChecked(false) fires the listener, which skips
     * markContact and resets the flag.
     */
    private void markContact(boolean marked) {
        if (marked) {
            UserTask.getInstance().addStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {

                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    broadcasting = false;
                    markSwitchButton.setChecked(false);
                }
            });
        } else {
            UserTask.getInstance().deleteStarContact(staffId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {

                }

                @Override
                public void onFalseOnUiThread(RceErrorCode errorCode) {
                    broadcasting = false;
                    markSwitchButton.setChecked(true);
                }
            });
        }
    }

    /**
     * Scheme prefix that wraps a web URL so SchemeUtil opens it in the app's browser.
     */
    private static final String SCHEMA_BROWSER = "lflx://browser?url=";
}

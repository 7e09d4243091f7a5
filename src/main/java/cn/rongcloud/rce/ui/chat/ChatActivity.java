/*
 * Runs one chat screen: it reads the conversation type and target id from the launching URI, finds
 * the ChatFragment that shows the messages, and keeps the custom action bar, the mute mask over
 * the input and the call and option buttons in step with group, user and presence data. Data
 * arrives through async task callbacks that run on the UI thread, EventBus main-thread handlers
 * and the typing and mention listeners that live only between onResume and onPause. initChat must
 * run before everything else, because it sets the conversationType, targetId, chatFragment,
 * editText and loginStatusCache fields that the callbacks and event handlers read. onDestroy
 * undoes the EventBus registration and the presence polling that initChat starts.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.im.MyClickableSpan;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.PresenceTask;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.TaskManager;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.conference.ConferenceCallClient;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.GroupNotifyMessage;
import cn.rongcloud.rce.lib.message.PresenceNotificationMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.LoginStatus;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.provider.plugin.RedPacketPlugin;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.call.CallOpeningActivity;
import cn.rongcloud.rce.ui.call.conference.ConferenceCallSelectMemberActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;
import com.calsalia.modulebase.widgets.guide.impl.GuideUtil;

import io.rong.callkit.RongCallKit;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.OnMoreActionStateListener;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.widget.DebouncedOnClickListener;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed from the last path segment of the intent URI in initChat; it picks which branch of
     * every type switch runs and is null until initChat runs.
     */
    private Conversation.ConversationType conversationType;
    /**
     * Found among the support fragments in initChat rather than created here; it stays null if no
     * ChatFragment is attached, and several handlers use it without a null check.
     */
    private ChatFragment chatFragment;
    private TextView actionBarTitle;
    private TextView actionBarSubTitle;
    private ImageButton actionBarOptions;
    private ImageButton actionBarCall;
    private View actionBarView;
    /**
     * Starts as the URI title parameter, then is overwritten by group renames, aliases, staff
     * names and detail-screen results; typing indicators restore the action bar to this value.
     */
    private String title; // 会话标题
    /**
     * Set only by the isMemberInGroup callbacks; it decides whether hiding the extension panel
     * re-checks the group before showing the option button again.
     */
    private boolean isInGroup;
    /**
     * Holds the most recent delayed re-subscription posted on the UI handler so that
     * unSubscribeLoginStatus can remove it; each new subscription replaces it.
     */
    private Runnable reSubscribe;//登陆状态轮循工具
    private TextView maskView; // 遮罩
    private StaffInfo staffInfo;//对方用户资料
    /**
     * Gates whether presence updates may write into the subtitle; the robot and file-transfer
     * paths set it to false.
     */
    private boolean actionBarSubTitleVisibility = false;//默认不显示subtitle
    /**
     * Latest login status per platform title for the private-chat peer; new entries for the same
     * platform replace old ones, and filterLoginState reduces the map to one status.
     */
    private HashMap<String, LoginStatus> loginStatusCache;
    /**
     * The peer's real name from the first staff-info callback, shown again when an alias is
     * cleared.
     */
    private String originalName;
    private EditText editText;
    /**
     * Limit counted in GB18030 bytes, not characters, by inputFilter.
     */
    private final int MAX_INPUT_LENGTH = 25000; // 输入框最大限制
    private final String GB18030 = "GB18030"; // 汉字编码模式
    private String targetId;
    private UserType userType;
    private String READPACKT_GROUP = "com.jrmf360.rylib.rp.extend.RedGroupEnvelopePlugin";
    private String READPACKT_SINGLE = "com.jrmf360.rylib.rp.extend.RedSingleEnvelopePlugin";

    /**
     * Drops any saved support-fragment state before super.onCreate, so that fragments are built
     * from the layout and not restored from the bundle. initChat runs only if the base class has
     * not already begun finishing the activity. autoDeleteMessage runs either way, and when
     * initChat has been skipped it sees a null conversationType and does nothing.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            initChat();
            if (getIntent() != null) {
                uploadPushEvent(getIntent());
            }
        }
        autoDeleteMessage();
        GuideUtil.showGuideChatPlugin(actionBarView,this);
    }

    /**
     * Trims local history once it grows too large: when the message count reaches the max from
     * ApiGetUtil, every message after the first holdCount entries of the returned list is deleted.
     * For example, with max 500, min 300 and 520 messages, idArray gets 220 ids taken from list
     * positions 300 to 519. A min of zero or less turns trimming off, and the delete result is
     * ignored.
     */
    private void autoDeleteMessage() {
        final int maxCount = ApiGetUtil.getMessageMax();
        final int holdCount = ApiGetUtil.getMessageMin();
        if(holdCount <= 0){
            return;
        }
        try {
            if (conversationType != null && targetId != null) {
                // Asks for the whole history at once by using -1 as the starting id and
                // Integer.MAX_VALUE as the count.
                RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messageList) {
                        if (messageList != null) {
                            int size = messageList.size();
                            if (size >= maxCount) {
                                int[] idArray = new int[size - holdCount];
                                for (int i = 0; i < size - holdCount; i++) {
                                    Message msg = messageList.get(holdCount + i);
                                    // A null entry leaves id 0 in its slot of idArray.
                                    if (msg != null) {
                                        idArray[i] = msg.getMessageId();

                                    }
                                }
                                RongIMClient.getInstance().deleteMessages(idArray, new RongIMClient.ResultCallback<Boolean>() {

                                    @Override
                                    public void onSuccess(Boolean aBoolean) {

                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.e(TAG, "onError: " + errorCode);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteMessage: " + e.getMessage());
        }
    }

    /**
     * Inflates the custom chat action bar and keeps references to its title, subtitle, option and
     * call views for the rest of the class.
     */
    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBarView = actionBar.setActionBar(R.layout.rce_actionbar_chat);
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_chat_title);
        actionBarSubTitle = (TextView) actionBarView.findViewById(R.id.tv_chat_sub_title);
        actionBarOptions = (ImageButton) actionBarView.findViewById(R.id.imgbtn_chat_option);
        actionBarCall = (ImageButton) actionBarView.findViewById(R.id.imgBtn_actionbar_conference_call);
        // Option and call clicks go through a debounced listener so that fast repeated taps do not
        // launch the same screen twice; the back button uses the activity directly.
        DebouncedOnClickListener clickListener = new DebouncedOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ChatActivity.this.onClick(view);
            }
        };
        actionBarOptions.setOnClickListener(clickListener);
        actionBarCall.setOnClickListener(clickListener);
        actionBarView.findViewById(R.id.imgbtn_chat_back).setOnClickListener(this);
    }

    /**
     * Records a push-notification open event only for URIs with the "rong" scheme whose isFromPush
     * query parameter is exactly "true".
     */
    private void uploadPushEvent(Intent intent) {
        if ((intent.getData() != null)
                && intent.getData().getScheme() != null
                && intent.getData().getScheme().equals("rong")
                && intent.getData().getQueryParameter("isFromPush") != null
                && (intent.getData().getQueryParameter("isFromPush").equals("true"))) {
            RongPushClient.recordHWNotificationEvent(intent);
        }
    }

    /**
     * Shows an invite hint for private chats with ordinary users. It uses the link in the peer's
     * extra3 field and makes characters 26 to 29 of the fixed hint text a colored, underlined,
     * clickable link. For the file transfer robot and for public-service chats the whole hint
     * layout is hidden, and a peer with no link leaves the hint text unchanged.
     */
    private void initSendInvite() {
        if (targetId == null || conversationType == null) {
            return;
        }
        if (!targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())
                && conversationType != Conversation.ConversationType.PUBLIC_SERVICE
                && conversationType != Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        String link = result.getExtra3();
                        if (link == null) {
                            return;
                        }
                        TextView tv = (TextView) findViewById(R.id.tv_old_im_hint_content);
                        SpannableString spannableString = new SpannableString("试用期间，非龙信3.0用户无法及时接收你发送的消息，邀请对方使用，即可快速沟通");
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1B84D4"));
                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        MyClickableSpan clickableSpan = new MyClickableSpan(link);
                        // The span range is a fixed index range into the literal above, so it must
                        // be moved whenever that text is changed.
                        spannableString.setSpan(span, 26, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(underlineSpan, 26, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(clickableSpan, 26, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setHighlightColor(Color.parseColor("#D2E7FF"));
                        tv.setText(spannableString);
                    }
                });
            }
        } else {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_old_im_hint);
            ll.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the whole screen from the intent URI. The last path segment is uppercased to give the
     * conversation type, so a URI ending in "/private" gives PRIVATE; a segment that is not an
     * enum name makes valueOf throw. It then attaches to the ChatFragment, loads type-specific
     * data asynchronously, starts presence polling and installs the byte-length input filter.
     */
    private void initChat() {
        setContentView(R.layout.rce_activity_chat);
        // Registration must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        maskView = (TextView) findViewById(R.id.maskView);

        // 构建会话
        Intent intent = getIntent();
        String type = intent.getData().getLastPathSegment().toUpperCase(Locale.US);
        conversationType = Conversation.ConversationType.valueOf(type);
        targetId = intent.getData().getQueryParameter(Const.TARGET_ID);

        updateTitle();
        loginStatusCache = new HashMap<>();
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null && fragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) fragment;
                // While the extension panel is open, the option and call buttons are hidden so
                // that they do not compete with it; when it closes, they are shown again according
                // to the conversation type and feature flags.
                chatFragment.setMoreActionStateListener(new OnMoreActionStateListener() {

                    @Override
                    public void onShownMoreActionLayout() {
                        //与机器人会话的时候，不需要隐藏相应的菜单
                        if (UserType.ROBOT != userType) {
                            actionBarOptions.setVisibility(View.GONE);
                            actionBarCall.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onHiddenMoreActionLayout() {
                        //与机器人会话的时候，不需要隐藏相应的菜单
                        if (UserType.ROBOT != userType) {
                            if (conversationType != Conversation.ConversationType.GROUP) {
                                if (FeatureConfigManager.getInstance().conferenceCallEnableAsStaff()) {
                                    actionBarView.setVisibility(View.VISIBLE);
                                    actionBarCall.setVisibility(View.VISIBLE);
                                }
                                actionBarOptions.setVisibility(View.VISIBLE);
                            }
                            // For a group that the user still belongs to, the current group info
                            // is fetched again so that a dismissed group keeps the option button
                            // hidden and a muted member keeps the call UI off.
                            if (isInGroup) {
                                GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {

                                    @Override
                                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                                        if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.DISMISS)) {
                                            return;
                                        }
                                        actionBarOptions.setVisibility(View.VISIBLE);
                                        if (!shouldShowMaskView(groupInfo)) {
                                            updateCallUIVisibility();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        switch (conversationType) {
            case GROUP:
                // Fills in the group header: the title becomes name plus count, so "Team" with 12
                // members shows "Team(12)". The subtitle shows the owning company, preferring the
                // full name over the short name. It then applies the mute mask, the dismissed
                // state and finally the async membership check, each of which can hide the buttons
                // the previous step showed.
                GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
                    @Override
                    public void onSuccessOnUiThread(GroupInfo groupInfo) {
                        chatFragment.setMemberCount(groupInfo.getMemberCnt());
                        String groupTitle = title + "(" + groupInfo.getMemberCnt() + ")";
                        actionBarTitle.setText(groupTitle);//只显示群名称加人数，换行显示部门或公司
                        actionBarSubTitle.setSingleLine();
                        actionBarSubTitle.setEllipsize(TextUtils.TruncateAt.END);
                        if (groupInfo.getType().equals(GroupInfo.GroupType.ALL) || groupInfo.getType().equals
                                (GroupInfo.GroupType.COMPANY)) {
                            CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(groupInfo
                                    .getOrganizationId());
                            if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getFullName())) {
                                actionBarSubTitle.setText(companyInfo.getFullName());
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                            } else {
                                if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                                    actionBarSubTitle.setText(companyInfo.getName());
                                    actionBarSubTitle.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (groupInfo.getType() == GroupInfo.GroupType.DEPARTMENT) {
                            // For department groups, the first entry of the department's chief
                            // path is used as the company id when looking up the subtitle name.
                            OrganizationTask.getInstance().getOrganizationChiefPath(groupInfo.getDepartId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                                @Override
                                public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfoList) {
                                    if (organizationPathInfoList != null && organizationPathInfoList.size() > 0) {
                                        CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb
                                                (organizationPathInfoList.get(0).getId());
                                        if (companyInfo != null){
                                            if (!TextUtils.isEmpty(companyInfo.getFullName())){
                                                actionBarSubTitle.setText(companyInfo.getFullName());
                                            }else if (!TextUtils.isEmpty(companyInfo.getName())) {
                                                actionBarSubTitle.setText(companyInfo.getName());
                                            }
                                        }
                                        actionBarSubTitle.setVisibility(View.VISIBLE);
                                    }else{
                                        actionBarSubTitle.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            actionBarSubTitle.setVisibility(View.GONE);
                        }

                        // The mute decision comes first; a dismissed group or a failed membership
                        // check below can still cover the input afterwards.
                        if (shouldShowMaskView(groupInfo)) {
                            if (chatFragment != null){
                                chatFragment.hideRceVoiceInputToggle();
                            }
                            maskView.setVisibility(View.VISIBLE);
                            actionBarCall.setVisibility(View.GONE);
                            clearEditText();
                        } else {
                            maskView.setVisibility(View.GONE);
                            updateCallUIVisibility();
                        }
                        // A dismissed group hides both buttons and shows the mask with empty text,
                        // whatever the mute state.
                        if (groupInfo != null) {
                            if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.DISMISS)) {
                                RceLog.d(TAG, "groupStatus dismiss");
                                actionBarOptions.setVisibility(View.GONE);
                                actionBarCall.setVisibility(View.GONE);
                                maskView.setVisibility(View.VISIBLE);
                                maskView.setText("");
                                clearEditText();
                            } else if (groupInfo.getGroupStatus().equals(GroupTask.GroupStatus.NORMAL)) {
                                RceLog.d(TAG, "groupStatus normal");
                                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable
                                        .rce_selector_option_group_chat));
                            }
                        }

                        // Membership is checked separately from the group info, so a user who has
                        // left or been removed gets the mask and loses both buttons even in a
                        // group that is still active.
                        GroupTask.getInstance().isMemberInGroup(targetId, IMTask.IMLibApi.getCurrentUserId(), new
                                BooleanResultCallback() {
                                    @Override
                                    public void onTrueOnUiThread() {
                                        RceLog.d(TAG, "isMemberInGroup true");
                                        isInGroup = true;
                                        actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable
                                                .rce_selector_option_group_chat));
                                    }

                                    @Override
                                    public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                                        RceLog.d(TAG, "isMemberInGroup false");
                                        isInGroup = false;
                                        actionBarOptions.setVisibility(View.GONE);
                                        actionBarCall.setVisibility(View.GONE);
                                        maskView.setVisibility(View.VISIBLE);
                                        maskView.setText("");
                                        clearEditText();
                                    }
                                });
                    }
                });
                break;
            case PRIVATE:
                // The first callback fills staffInfo, hides the call button when IAM.granted
                // rejects the peer, and keeps the real name for alias resets. The second callback
                // replaces staffInfo only when none is held yet or Utils.isUserInfoChanged reports
                // a difference, then refreshes the title and the IM user cache.
                UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        staffInfo = result;
                        if (!IAM.granted(targetId, staffInfo.isExecutive())){
                            actionBarCall.setVisibility(View.GONE);
                        }
                        originalName = staffInfo.getName();
                        if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                            refreshUserInfoCache(staffInfo);
                        }
                    }
                }, new SimpleResultCallback<StaffInfo>() {
                    @Override
                    public void onSuccessOnUiThread(StaffInfo result) {
                        if (staffInfo == null || Utils.isUserInfoChanged(staffInfo, result)) {
                            staffInfo = result;
                            refreshUserInfoCache(staffInfo);
                        }
                    }
                });
            // PRIVATE has no break, so it continues into this case and also gets the plain chat
            // option icon.
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable.rce_selector_option_chat));
                break;
            default:
                RceLog.e(TAG, "conversation type error");
                break;
        }

        // userType is still null at this point, because setActionBarVisibility fills it in
        // asynchronously. The ROBOT check inside only takes effect on later re-subscriptions.
        subscribeLoginStatus();
        // Applied after the per-type setup, so that its robot and file-transfer hiding overrides
        // buttons that the earlier branches may have shown.
        setActionBarVisibility();

        // The input filter is attached only when a ChatFragment was found; otherwise editText
        // stays null and clearEditText does nothing.
        if (chatFragment != null) {
            editText = chatFragment.getInputEditText();
            editText.setFilters(new InputFilter[]{inputFilter});

        }
    }


    /**
     * Rejects an insertion when the whole current text plus the inserted text would go over
     * MAX_INPUT_LENGTH bytes in GB18030, where ASCII takes one byte and common Chinese characters
     * take two. For example, with 24999 bytes already present, typing "ab" adds 2 bytes, giving
     * 25001, so the whole insertion is dropped rather than cut short. The dest length includes any
     * range being replaced, and an encoding failure also rejects the input.
     */
    InputFilter inputFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int destLen = 0;
            int sourceLen = 0;
            try {
                destLen = dest.toString().getBytes(GB18030).length;
                sourceLen = source.toString().getBytes(GB18030).length;

                RceLog.d("tag", "String.valueOf(destLen + sourceLen)=" + String.valueOf(destLen + sourceLen));

                if (destLen + sourceLen > MAX_INPUT_LENGTH) {
                    return "";
                }
                return source;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "";
        }
    };

    /**
     * Uses the URI title when present. Otherwise, for public-service chats only, it shows the
     * fetched service name in the action bar while the title field keeps the empty value read from
     * the URI.
     */
    private void updateTitle() {
        title = getIntent().getData().getQueryParameter(Const.TITLE);

        if (TextUtils.isEmpty(title)) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals
                    (Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                PublicServiceTask.getInstance().getPublicServiceInfo(targetId, new SimpleResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccessOnUiThread(PublicServiceInfo publicServiceInfo) {
                        if (publicServiceInfo != null) {
                            actionBarTitle.setText(publicServiceInfo.getName());
                        }
                    }
                });
            }
        } else {
            actionBarTitle.setText(title);
        }
    }

    /**
     * Private chats with robot or application accounts, other than the file transfer robot, lose
     * the subtitle, both buttons and the input extension. The file transfer robot keeps its option
     * button but loses the subtitle and the call button. userType is stored here, and
     * subscribeLoginStatus reads it on later re-subscriptions.
     */
    private void setActionBarVisibility() {
        updateCallUIVisibility();
        if (conversationType == Conversation.ConversationType.PRIVATE){
            UserTask.getInstance().getStaffInfo(targetId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo result) {
                    if (result != null){
                        userType = result.getUserType();
                        if ((UserType.ROBOT == userType || UserType.APPLICATION == userType) && !targetId.equals(
                                FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                            actionBarSubTitleVisibility = false;
                            actionBarSubTitle.setVisibility(View.GONE);
                            actionBarOptions.setVisibility(View.GONE);
                            actionBarCall.setVisibility(View.GONE);
                            chatFragment.hideExtension();
                        }
                    }

                    if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                        actionBarSubTitleVisibility = false;
                        actionBarCall.setVisibility(View.GONE);
                        actionBarSubTitle.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Public-service chats always hide the call button. For other chats, the staff check picks
     * which feature flag is read, but both outcomes and any exception set the call button to GONE.
     */
    private void updateCallUIVisibility() {
        if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            actionBarCall.setVisibility(View.GONE);
            return;
        }

        try {
            if (!checkCurrentStaff() ? FeatureConfigManager.getInstance().conferenceCallEnableAsStaff() :
                    FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor()) {
                actionBarCall.setVisibility(View.GONE);
            } else {
                actionBarCall.setVisibility(View.GONE);
            }
        }catch (Exception e){
            actionBarCall.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the user type from the cached own staff info first, and falls back to the database
     * record for the current IM user. An empty user id or a missing record counts as not staff.
     */
    private boolean checkCurrentStaff() {
        if (CacheTask.getInstance().getMyStaffInfo() == null) {
            String userId = IMTask.IMKitApi.getCurrentUserId();
            if (TextUtils.isEmpty(userId)) {
                return false;
            }

            StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(userId);
            return staffInfo != null && staffInfo.getUserType().equals(UserType.STAFF);
        } else {
            return CacheTask.getInstance().getMyStaffInfo().getUserType().equals(UserType.STAFF);
        }
    }

    /**
     * 判断键盘输入框是否需要覆盖
     */
    private boolean shouldShowMaskView(GroupInfo groupInfo) {
        // Order of checks: the group manager is never masked. For everyone else, a group-wide mute
        // masks anyone not on the whitelist, and without a group mute only a blacklisted member is
        // masked. For example, with MUTE_ON and a NORMAL member the mask shows; with MUTE_ON and
        // MUTE_WHITELIST it does not.
        GroupTask.GroupMuteStatus groupMuteStatus = groupInfo.getGroupMuteStatus();
        List<GroupMemberInfo> groupMemberInfos = groupInfo.getMembers();
        GroupTask.GroupMemberMuteStatus groupMemberMuteStatus = GroupTask.GroupMemberMuteStatus.NORMAL;
        String currentUserId = IMTask.IMKitApi.getCurrentUserId();

        if (groupMemberInfos != null) {
            // The loop does not stop at the first match, so if the list holds the current user
            // more than once, the last entry decides.
            for (GroupMemberInfo groupMemberInfo : groupMemberInfos) {
                if (currentUserId.equals(groupMemberInfo.getMemberId())) {
                    groupMemberMuteStatus = groupMemberInfo.getMemberMuteStatus();
                }
            }
        }

        // 管理员权限 -> 群禁言状态 -> 个人禁言状态
        boolean shouldShowMask = false;
        if (!groupInfo.getManagerId().equals(currentUserId)) {
            if (groupMuteStatus == GroupTask.GroupMuteStatus.MUTE_ON && groupMemberMuteStatus != GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                shouldShowMask = true;
            } else if (groupMemberMuteStatus == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                shouldShowMask = true;
            }
        }

        return shouldShowMask;
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen for the conversation type with request code 21; onActivityResult
        // reads the new title and member count back from that result. The peer's extra3 value,
        // when present, is passed along as the user id.
        if (v.getId() == R.id.imgbtn_chat_option) {
            Intent intent = getChatDetailIntent();
            intent.putExtra(Const.CONVERSATION_TYPE, conversationType.getValue());
            intent.putExtra(Const.TARGET_ID, targetId);
            intent.putExtra(Const.NAME, title);
            if (null != staffInfo) {
                String userId = staffInfo.getExtra3();
                if (userId != null) {
                    //如果服务器返回的数据中有extra3字段
                    intent.putExtra(Const.USER_ID, userId);
                }
            }
            startActivityForResult(intent, 21);
        } else if (v.getId() == R.id.imgbtn_chat_back) {
            // isPush comes from the base activity; a chat opened from a push only finishes,
            // without asking the conversation list to close.
            if (isPush) {
                //推送启动时直接关闭
                finish();
            } else {
                //如果当前处于位置共享状态，则返回时要提示客户位置共享即将取消，
                //确认取消后，则终止位置共享并关闭当前页面、返回会话列表
                if(chatFragment.isLocationSharing()) {
                    chatFragment.showQuitLocationSharingDialog(this);
                } else {
                    finish();
                    needToConversationList();
                }
            }

        } else if (v.getId() == R.id.imgBtn_actionbar_conference_call) {
            // Only one conference call may run at a time, so a call tap during an active call only
            // shows a toast.
            if (ConferenceCallClient.getInstance().isConferenceCallActive()) {
                Toast.makeText(this, R.string.rce_conference_call_active, Toast.LENGTH_SHORT).show();
                return;
            }

            if (conversationType.equals(Conversation.ConversationType.GROUP)) {
                Intent intent = new Intent(this, ConferenceCallSelectMemberActivity.class);
                intent.putExtra(Const.GROUP_ID, targetId);
                intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
                startActivity(intent);
            } else if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
                // A private call starts with the peer as the only preselected member.
                ArrayList<String> selectedUserId = new ArrayList<>();
                selectedUserId.add(targetId);
                Intent intent = new Intent(this, CallOpeningActivity.class);
                intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
                intent.putStringArrayListExtra(Const.ADD_MEMBERS, selectedUserId);
                startActivity(intent);
            }
        }
    }

    /**
     * Group chats open the group detail screen, both public-service types open the service detail
     * screen, and every other type, PRIVATE included, opens the private detail screen.
     */
    private Intent getChatDetailIntent() {
        Intent intent = new Intent();

        switch (conversationType) {
            case GROUP:
                intent.setClass(this, GroupChatDetailActivity.class);
                break;
            case APP_PUBLIC_SERVICE:
            case PUBLIC_SERVICE:
                intent.setClass(this, PublicServiceChatDetailActivity.class);
                break;
            default:
                intent.setClass(this, PrivateChatDetailActivity.class);
                break;
        }

        return intent;
    }

    /**
     * Only RESULT_OK results are dispatched by request code: 21 is the detail screen, 51 is the
     * mention picker and 32 is a contact selection that starts a multi-party video call. The
     * red-packet and 32 results also reach the final else, because that else belongs only to the
     * 21/51 chain, so they are passed on to super as well. A FORWARD_SUCCESS result code resets
     * the extension's more-action state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == RedPacketPlugin.RED_PACKET_REQUEST_CODE) {
                chatFragment.onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == 32) {
                // Invalid parcelable data is caught and treated as no selection, so no call is
                // started.
                ArrayList<StaffInfo> selectedContacts = null;
                try {
                    selectedContacts = data.getParcelableArrayListExtra("selectedContacts");
                }catch (Exception e){
                    RceLog.d(TAG,"security audit－invalid data may cause a denial of service");
                }

                ArrayList<String> startCallList = new ArrayList<>();
                if (selectedContacts != null){
                    for (StaffInfo info : selectedContacts) {
                        startCallList.add(info.getUserId());
                    }
                    RongCallKit.startMultiCall(this, startCallList, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                }
            }

            // A null result from the detail screen closes the chat. Otherwise the title becomes
            // name plus count, so "Team" with count 8 shows "Team(8)". A missing count (-1) leaves
            // the fragment's member count unchanged.
            if (requestCode == 21) {
                if (data != null) {
                    String name = data.getStringExtra(Const.TITLE);
                    if (!TextUtils.isEmpty(name)) {
                        title = name;
                    }

                    int memberNumber = data.getIntExtra(Const.MEMBER_COUNT,-1);
                    if (memberNumber != -1) {
                        chatFragment.setMemberCount(memberNumber);
                    }
                    String groupTitle = title + "(" + memberNumber + ")";
                    actionBarTitle.setText(groupTitle);
                } else {
                    finish();
                }
            } else if (requestCode == 51) {
                // Choosing everyone mentions a pseudo user with id "ALL" and the localized "all
                // members" label; otherwise the picked UserInfo is mentioned, and unreadable data
                // is caught and logged.
                boolean isAllMember = data.getBooleanExtra(Const.ALL_MEMBER, false);
                if (isAllMember) {
                    UserInfo userInfo = new UserInfo("ALL", getString(R.string.rce_mention_all_member), Uri.parse(""));
                    RongMentionManager.getInstance().mentionMember(userInfo);
                } else {
                    UserInfo userInfo = null;
                    try {
                        userInfo = data.getParcelableExtra(Const.USER_INFO);
                        RongMentionManager.getInstance().mentionMember(userInfo);
                    }catch (Exception e){
                        RceLog.d(TAG,"security audit－invalid data may cause a denial of service");
                    }

                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (resultCode == IntentRequestCode.FORWARD_SUCCESS) {
            chatFragment.resetMoreActionState();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Installs two listeners that are global to the IM SDK and must be removed in onPause, or
     * another chat screen would receive them. The mention listener opens the member picker with
     * request code 51 and returns true so that the SDK does not handle the mention itself.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
            @Override
            public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                Intent intent = new Intent(ChatActivity.this, ChatMentionActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                startActivityForResult(intent, 51);
                return true;
            }
        });

        // 正在输入状态
        IMTask.IMLibApi.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, final String typingTargetId, final Collection<TypingStatus> typingStatusSet) {
                // 当输入状态的会话类型和targetID与当前会话一致时，才需要显示
                if (type.equals(conversationType) && typingTargetId.equals(targetId)) {
                    // The SDK callback may not be on the main thread, so the title update is
                    // posted to the UI handler.
                    TaskManager.getInstance().getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (typingStatusSet.size() > 0) {
                                String text = "";
                                String displayText = "";
                                // Only the first status in the set is read; a content type other
                                // than text or voice produces an empty, resized title.
                                Iterator iterator = typingStatusSet.iterator();
                                if (iterator.hasNext()) {
                                    text = ((TypingStatus) iterator.next()).getTypingContentType();
                                }

                                // 文字消息
                                if (text.equals("RC:TxtMsg")) {
                                    displayText = getString(R.string.rce_typing);
                                } // 语音消息
                                else if (text.equals("RC:VcMsg")) {
                                    displayText = getString(R.string.rce_speaking);
                                }

                                SpannableString sp = new SpannableString(displayText);
                                // 17 is in dp because the second argument is true.
                                sp.setSpan(new AbsoluteSizeSpan(17, true), 0, displayText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                actionBarTitle.setText(sp);
                            } else {
                                // An empty status set means typing has stopped, so the saved title
                                // is shown again.
                                actionBarTitle.setText(title);
                            }
                        }
                    });
                }
            }
        });
        // The extension panel is collapsed on every return to the screen.
        if (chatFragment != null) {
            chatFragment.collapseExtension();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RongMentionManager.getInstance().setMentionedInputListener(null);
        IMTask.IMLibApi.setTypingStatusListener(null);
    }

    /**
     * Stops presence polling and leaves EventBus before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        unSubscribeLoginStatus();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The fragment gets the back key first, for example to close its panels. A location-sharing
     * session asks for confirmation first. Otherwise the activity finishes, and the method still
     * returns false so that the default key handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (chatFragment != null && !chatFragment.onBackPressed()) {
                if (isPush) {
                    //推送启动时直接关闭
                    finish();
                    return true;//已处理
                } else {
                    //如果当前处于位置共享状态，则返回时要提示客户位置共享即将取消，
                    //确认取消后，则终止位置共享并关闭当前页面、返回会话列表
                    if(chatFragment.isLocationSharing()) {
                        chatFragment.showQuitLocationSharingDialog(this);
                        return true;
                    }
                    finish();
                    needToConversationList();
                }
            }
        }
        return false;
    }

    /**
     * Public-service chats do not post the back-to-list event; every other type asks the
     * conversation list screen to come forward.
     */
    private void needToConversationList() {
        if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE) || conversationType.equals
                (Conversation.ConversationType.PUBLIC_SERVICE)){
            return;
        }
        RongContext.getInstance().getEventBus().post(new Event.BackToConversationListEvent());
    }

    /**
     * Presence pushes for other users are dropped. Each accepted push replaces the cached status
     * for its platform, and the whole cache is reduced again, so an offline push on one platform
     * can still leave another platform's online status showing.
     */
    public void onEventMainThread(PresenceNotificationMessage presenceNotificationMessage) {
        if (!presenceNotificationMessage.getTargetId().equals(targetId)) {
            return;
        }

        LoginStatus loginStatus = new LoginStatus(presenceNotificationMessage.getTitle(), LoginStatus.LOGIN_STATUS.fromString(presenceNotificationMessage.getValue()), presenceNotificationMessage.getUpdateDt());
        loginStatusCache.put(loginStatus.getPlatform(), loginStatus);


        loginStatus = filterLoginState(loginStatusCache);
        if (actionBarSubTitleVisibility) {
            actionBarSubTitle.setVisibility(View.VISIBLE);
            actionBarSubTitle.setText(getDisplayTitle(loginStatus));
        }

    }

    /**
     * Only private chats subscribe, so only they unsubscribe; the pending re-subscription is
     * removed too, so that polling stops with the activity.
     */
    private void unSubscribeLoginStatus() {
        if (conversationType != Conversation.ConversationType.PRIVATE) {
            return;
        }
        PresenceTask.getInstance().unsubscribeLoginStatus(targetId);
        if (reSubscribe != null) {
            TaskManager.getInstance().getUiHandler().removeCallbacks(reSubscribe);
        }
    }

    /**
     * Subscribes to the peer's presence and schedules itself again after the server-supplied
     * duration in seconds, so a duration of 300 reposts after 300000 ms. The isFinishing check
     * stops a late callback from updating a closing screen or scheduling more polls. A zero or
     * negative duration ends the polling.
     */
    private void subscribeLoginStatus() {
        if (conversationType != Conversation.ConversationType.PRIVATE || userType == UserType.ROBOT) {
            return;
        }
        PresenceTask.getInstance().subscribeLoginStatus(targetId, new SimpleResultCallback<PresenceInfo>() {
            @Override
            public void onSuccessOnUiThread(PresenceInfo result) {
                if (isFinishing()) {
                    return;
                }
                // The file transfer robot never shows a presence subtitle.
                if (targetId.equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
                    actionBarSubTitleVisibility = false;
                    actionBarSubTitle.setVisibility(View.GONE);
                }
                if (result != null) {
                    List<PresenceInfo.DatasEntity> list = result.getDatas();
                    if (list != null && list.size() > 0) {
                        for (PresenceInfo.DatasEntity datas : list) {
                            loginStatusCache.put(datas.getTitle(), new LoginStatus(datas.getTitle(), LoginStatus.LOGIN_STATUS.fromString(datas.getValue()), datas.getUpdateDt()));
                        }
                        LoginStatus loginStatus = filterLoginState(loginStatusCache);
                        if (null != loginStatus) {
                            if (actionBarSubTitleVisibility) {
                                actionBarSubTitle.setVisibility(View.VISIBLE);
                                actionBarSubTitle.setText(getDisplayTitle(loginStatus));
                            }
                        }
                    } else {
                        // No presence entries at all are shown as offline.
                        LoginStatus loginStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
                        if (actionBarSubTitleVisibility) {
                            actionBarSubTitle.setVisibility(View.VISIBLE);
                            actionBarSubTitle.setText(getDisplayTitle(loginStatus));
                        }

                    }

                    long duration = result.getDuration();
                    if (duration > 0) {
                        reSubscribe = new Runnable() {
                            @Override
                            public void run() {
                                subscribeLoginStatus();
                            }
                        };
                        TaskManager.getInstance().getUiHandler().postDelayed(reSubscribe, duration * 1000);
                    }
                }
            }
        });
    }

    /**
     * Among all non-offline entries, picks the one with the largest updateDt. For example, Mobile
     * online at 100 and another platform busy at 200 gives the busy status. Ties keep whichever
     * entry the HashMap gives first, and when every entry is offline, or the map is empty, an
     * offline status with an empty platform is returned.
     */
    private LoginStatus filterLoginState(HashMap<String, LoginStatus> loginStatusCache) {
        LoginStatus currentStatus = null;
        for (LoginStatus loginStatus : loginStatusCache.values()) {
            if (!LoginStatus.LOGIN_STATUS.offline.equals(loginStatus.getStatus())) {
                if (currentStatus == null) {
                    currentStatus = loginStatus;
                } else {
                    if (currentStatus.getUpdateDt() < loginStatus.getUpdateDt()) {
                        currentStatus = loginStatus;
                    }
                }
            }
        }

        if (currentStatus == null) {
            currentStatus = new LoginStatus("", LoginStatus.LOGIN_STATUS.offline, 0);
        }
        return currentStatus;
    }

    /**
     * Builds the subtitle as an optional platform prefix, given only for the mobile platform key,
     * followed by the status label; for example, a mobile online status gives the mobile text
     * followed by the online text. A null status returns null, which leaves the subtitle blank.
     */
    private String getDisplayTitle(LoginStatus loginStatus) {
        Resources resources = getResources();
        String title = "";
        String type = loginStatus.getPlatform();
        switch (type) {
            case "Login_Status_Mobile":
                title = resources.getString(R.string.rce_login_platform_mobile);
                break;
            default:
                break;
        }
        if (loginStatus.getStatus() == null) {
            return null;
        }
        switch (loginStatus.getStatus()) {
            case online:
                title += resources.getString(R.string.rce_login_status_online);
                break;
            case busy:
                title += resources.getString(R.string.rce_login_status_busy);
                break;
            case left:
                title += resources.getString(R.string.rce_login_status_left);
                break;
            case offline:
                title += resources.getString(R.string.rce_login_status_offline);
                break;
            default:
                break;
        }

        return title;
    }


    /**
     * A group update for this chat resets the title and member count, then checks membership
     * again. Inside the group, a dismissed group has priority over muting, and muting over the
     * normal state. Unlike initChat, the mute branch here also sets the mask text to the muted
     * message.
     */
    public void onEventMainThread(final Event.GroupInfoUpdateEvent groupInfoUpdateEvent) {
        final GroupInfo groupInfo = groupInfoUpdateEvent.getGroupInfo();
        if (targetId.equals(groupInfo.getId())) {
            title = groupInfo.getName();
            chatFragment.setMemberCount(groupInfo.getMemberCnt());
            String groupTitle = title + "(" + groupInfo.getMemberCnt() + ")";
            actionBarTitle.setText(groupTitle);
            actionBarTitle.setVisibility(View.VISIBLE);
            GroupTask.getInstance().isMemberInGroup(targetId, IMTask.IMLibApi.getCurrentUserId(), new
                    BooleanResultCallback() {
                        @Override
                        public void onTrueOnUiThread() {
                            RceLog.d(TAG, "isMemberInGroup true");
                            isInGroup = true;
                            actionBarOptions.setVisibility(View.VISIBLE);
                            actionBarOptions.setImageDrawable(getResources().getDrawable(R.drawable
                                    .rce_selector_option_group_chat));

                            if (groupInfo.getGroupStatus() == GroupTask.GroupStatus.DISMISS) {
                                actionBarOptions.setVisibility(View.GONE);
                                actionBarCall.setVisibility(View.GONE);
                                maskView.setVisibility(View.VISIBLE);
                                maskView.setText("");
                                clearEditText();
                            } else if (shouldShowMaskView(groupInfo)) {
                                maskView.setVisibility(View.VISIBLE);
                                maskView.setText(getResources().getString(R.string.rce_group_mutting));
                                clearEditText();
                                actionBarCall.setVisibility(View.GONE);
                            } else {
                                maskView.setVisibility(View.GONE);
                                updateCallUIVisibility();
                            }

                        }

                        @Override
                        public void onFalseOnUiThread(RceErrorCode rceErrorCode) {
                            RceLog.d(TAG, "isMemberInGroup false");
                            isInGroup = false;
                            actionBarCall.setVisibility(View.GONE);
                            actionBarOptions.setVisibility(View.GONE);
                            maskView.setVisibility(View.VISIBLE);
                            maskView.setText("");
                            clearEditText();
                        }
                    });
        }
    }

    /**
     * Closes this chat when any screen asks to go back to the conversation list; the isFinishing
     * check avoids a second finish call.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * In groups, an alias change only refreshes the IM kit's per-group display name for that
     * member. In other chats it renames the title, and an empty alias puts back the original name
     * in the action bar without changing the title field.
     */
    public void onEventMainThread(Event.AliasChangedEvent aliasChangedEvent) {
        if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            GroupUserInfo groupUserInfo = new GroupUserInfo(targetId, aliasChangedEvent.getUserId(), aliasChangedEvent.getAlias());
            IMTask.IMKitApi.refreshGroupUserInfoCache(groupUserInfo);
        } else {
            String alias = aliasChangedEvent.getAlias();
            if (!TextUtils.isEmpty(alias)) {
                title = aliasChangedEvent.getAlias();
                actionBarTitle.setText(title);
            } else {
                actionBarTitle.setText(originalName);
            }
        }
    }

    /**
     * Applies mute changes made by other users to this group, keeping the same rules as
     * shouldShowMaskView: a whitelisted member still speaks under a group mute, and a blacklisted
     * member stays muted after the group mute ends. Actions by the current user are skipped, and
     * add or remove actions apply only when the current user is among the targets. The member
     * record is read from the database before the group id is compared.
     */
    public void onEventMainThread(GroupTask.GroupMuteEvent groupMuteEvent) {
        GroupNotifyMessage groupNotifyMessage = groupMuteEvent.getGroupNotifyMessage();
        String currentUserId = IMTask.IMKitApi.getCurrentUserId();
        GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(groupMuteEvent.getGroupId(), currentUserId);

        if (!targetId.equals(groupMuteEvent.getGroupId())) {
            return;
        }

        if (!groupMuteEvent.getGroupNotifyMessage().getOperatorId().equals(IMTask.IMKitApi.getCurrentUserId())) {
            // 判断群禁言事件类型
            switch (groupNotifyMessage.getActionType()) {
                // 打开全员禁言时收到此消息
                case ACTION_MUTE_OPEN:
                    if (chatFragment != null){
                        chatFragment.hideRceVoiceInputToggle();
                    }
                    // 拥有发言特权，仍然可以发言
                    if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST) {
                        maskView.setVisibility(View.GONE);
                        updateCallUIVisibility();
                    } else {
                        maskView.setVisibility(View.VISIBLE);
                        clearEditText();
                        actionBarCall.setVisibility(View.GONE);
                    }
                    break;
                // 关闭全员禁言时收到此消息
                case ACTION_MUTE_CLOSE:
                    // 屏蔽禁言，则仍然无法发言
                    if (groupMemberInfo.getMemberMuteStatus() == GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST) {
                        maskView.setVisibility(View.VISIBLE);
                        clearEditText();
                        actionBarCall.setVisibility(View.GONE);
                    } else {
                        maskView.setVisibility(View.GONE);
                        updateCallUIVisibility();
                    }
                    break;
                // 成员被禁言时收到此消息
                case ACTION_MUTE_ADD:
                    if (groupNotifyMessage.getTargetUserIds().contains(currentUserId)) {
                        maskView.setVisibility(View.VISIBLE);
                        clearEditText();
                        actionBarCall.setVisibility(View.GONE);
                    }
                    break;
                // 成员被解除禁言时收到此消息
                case ACTION_MUTE_REMOVE:
                    if (groupNotifyMessage.getTargetUserIds().contains(currentUserId)) {
                        maskView.setVisibility(View.GONE);
                        updateCallUIVisibility();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only APP_PUBLIC_SERVICE chats react to their service being disabled. The dialog cannot be
     * cancelled by back or outside touch; confirming clears that conversation's messages and
     * closes the chat.
     */
    public void onEventMainThread(final Event.PublicServiceDisabledEvent event) {
        if (event.getTargetId().equals(targetId) && !event.getEnable() && conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
            // 如果当前页面正处于公众号的聊天室，弹出公众号下线Dialog
            PromptDialog promptDialog = PromptDialog.newInstance(this, getString(R.string.rce_pubic_service_disabled));
            promptDialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.APP_PUBLIC_SERVICE, event.getTargetId(), null);
                    finish();
                }

                @Override
                public void onNegativeButtonClicked() {
                }
            });
            promptDialog.disableCancel();
            promptDialog.setCancelable(false);
            promptDialog.show();
        }
    }

    /**
     * Used whenever the input becomes masked: it empties the text, drops focus and hides the soft
     * keyboard so that no half-typed text stays behind the mask.
     */
    public void clearEditText() {
        if (editText == null) return;

        editText.setText("");
        editText.clearFocus();
        editText.setSelected(false);

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 更新用户资料的缓存
     */
    private void refreshUserInfoCache(StaffInfo staffInfo) {
        // 如果是文件助手的ID，不做任何处理
        if (staffInfo.getUserId().equals(FeatureConfigManager.getInstance().getFileTransferRobotId())) {
            return;
        }

        String name = staffInfo.getName();
        if (!TextUtils.isEmpty(staffInfo.getAlias())) {
            name = staffInfo.getAlias();
        }
        title = name;
        actionBarTitle.setText(title);
        String portraitUrl = staffInfo.getPortraitUrl();
        UserInfo userInfo = new UserInfo(staffInfo.getUserId(), name, null);

        userInfo.setPortraitUri(Uri.parse(TextUtils.isEmpty(portraitUrl) ? DefaultPortraitGenerate.generateDefaultAvatar(staffInfo.getName(), staffInfo.getUserId()) : portraitUrl));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }
}

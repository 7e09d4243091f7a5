/*
 * Builds the settings screen for one group conversation and keeps it in sync with the group
 * record, its member list and the user's own settings in that group. onCreate binds the views,
 * restores pending portrait-upload state and starts asynchronous loads of the group info, the
 * member strip and the user's alias. Each callback fills its part of the screen, and the
 * group-info callback also sets the admin and official-group flags that the member strip and name
 * row read later. Taps open child screens, and their results come back through onActivityResult,
 * which updates the views and records changes that setBackResult reports to the caller. EventBus
 * events for group or staff updates refresh the screen while it is registered between onCreate and
 * onDestroy.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.OrganizationTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupInviteInfo;
import cn.rongcloud.rce.lib.model.GroupMemberInfo;
import cn.rongcloud.rce.lib.model.GroupSingleMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.utils.PortraitUtils;
import cn.rongcloud.rce.qrcode.QRCodeGenerateActivity;
import cn.rongcloud.rce.qrcode.qrcodemanager.QRCodeManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.group.ChangeGroupNameActivity;
import cn.rongcloud.rce.ui.group.ConversationMessageSearchActivity;
import cn.rongcloud.rce.ui.group.GroupManagementActivity;
import cn.rongcloud.rce.ui.group.GroupNoticeActivity;
import cn.rongcloud.rce.ui.group.UpdateGroupAliasActivity;
import cn.rongcloud.rce.ui.group.search.activities.GroupMemberListEditActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.UploadPortraitUtil;
import cn.rongcloud.rce.ui.widget.IconTextView;
import cn.rongcloud.rce.ui.widget.ListItemSwitchButton;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.LoadingDialog;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.router.SchemeUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.RongUtils;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群会话详情
 */
public class GroupChatDetailActivity extends ChatDetailActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Bundle key for saving whether the user may change the group portrait, so the upload helper
     * can be rebuilt when the activity is recreated.
     */
    public static final String HAVE_UPLOAD_PORTRAIT_AUTHORITY = "HAVE_UPLOAD_PORTRAIT_AUTHORITY";
    /**
     * Bundle key for the upload helper's pending file URI, kept so a portrait upload already in
     * progress survives the activity being recreated.
     */
    public static final String UPLOAD_URI = "UPLOAD_URI";

    private static final int REQUEST_CODE_PERMISSION_CAMERA_STORAGE = 0x65;

    private static final String TAG = GroupChatDetailActivity.class.getSimpleName();

    /**
     * Scheme prefix put in front of a web address so that SchemeUtil opens the address in the
     * app's browser screen.
     */
    private static final String SCHEMA_BROWSER = "lflx://browser?url=";

    private AsyncImageView groupPortraitImageView;
    private ListItemTextView livGroupMembers;
    private ListItemTextView livGroupName;
    private ListItemTextView livGroupAlias;
    private ListItemTextView livGroupAdmin;
    private ListItemTextView livGroupQrcode;
    private IconTextView itvMessageSearch;
    private IconTextView itvGroupNotice;
    private TextView userNameTextView;
    private TextView subNameTextView;
    private TextView departmentType;
    private LinearLayout groupMemberContainer;
    private LinearLayout layoutGroupManage;
    private Button btnQuitGroup;
    private ListItemSwitchButton saveToContact;
    private ListItemTextView findOldHistoryMsg;

    /**
     * Created only by initUploadPortrait, so it stays null until the user is found to have
     * portrait authority; code that reads it must allow for null or run only after that point.
     */
    private UploadPortraitUtil uploadPortrait;

    private String groupId;
    private Context mContext;
    private String groupName;
    /**
     * Member total shown in the member row title; it starts from the group record and is then
     * replaced by the size of the loaded member list, and it is passed on to the QR screen and the
     * back result.
     */
    private int memberCount;
    private String groupPortraitUrl;
    private boolean isAdministrator = false;
    /**
     * Set when a rename comes back from ChangeGroupNameActivity; setBackResult then returns the
     * new title to the caller.
     */
    private boolean chatTitleChanged = false;
    /**
     * Set after members are added directly or removed, so that setBackResult reports the new
     * member count.
     */
    private boolean memberCountChanged = false;
    /**
     * How many member avatars the strip shows: 7 for official groups, 6 for custom groups and 5
     * when the user is admin, because the invite and remove buttons take slots.
     */
    private int displayGroupMemberCount;
    /**
     * True when the current user is the manager or the group has no manager; it decides whether
     * the name row and the portrait can be edited, and it is saved across recreation.
     */
    private boolean haveUpdatePortraitAuthority = false;
    /**
     * True for every group type except CUSTOM; official groups hide the quit and save-to-contact
     * controls and show a type tag.
     */
    private boolean isOfficialGroup;

    /**
     * Shown in onActivityResult just before the photo result is passed on, and dismissed on every
     * upload or server outcome in the upload listener.
     */
    private LoadingDialog updatePortraitLoading;
    /**
     * Last group record seen; sortGroupMemberInfos and the manager-only check read it, so it must
     * be set before the member strip is built.
     */
    private GroupInfo mGroupInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the old-history click handler can pass a Context to SchemeUtil.
        mContext = this;
        setContentView(R.layout.rce_activity_group_chat_detail);
        // Registers the onEventMainThread handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        livGroupMembers = (ListItemTextView) findViewById(R.id.moreGroupMember);
        livGroupName = (ListItemTextView) findViewById(R.id.groupName);
        livGroupAlias = (ListItemTextView) findViewById(R.id.myGroupAlias);
        layoutGroupManage = (LinearLayout) findViewById(R.id.layoutGroupManagement);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        subNameTextView = (TextView) findViewById(R.id.tv_sub_name);
        livGroupAdmin = (ListItemTextView) findViewById(R.id.groupAdmin);
        livGroupQrcode = (ListItemTextView) findViewById(R.id.groupQrcode);
        itvMessageSearch = (IconTextView) findViewById(R.id.itv_msg_search);
        itvGroupNotice = (IconTextView) findViewById(R.id.itv_group_announcement);
        departmentType = (TextView) findViewById(R.id.departmentType);
        groupMemberContainer = (LinearLayout) findViewById(R.id.groupMemberContainer);
        groupPortraitImageView = (AsyncImageView) findViewById(R.id.groupPortrait);
        btnQuitGroup = (Button) findViewById(R.id.btnQuitGroup);

        // Shows a count of zero until initGroupMemberContainer replaces the title with the real
        // member total.
        String moreGroupMember = String.format(getResources().getString(R.string.rce_group_members), 0);
        livGroupMembers.setTitle(moreGroupMember);
        livGroupMembers.setOnClickListener(this);
        itvMessageSearch.setOnClickListener(this);
        itvGroupNotice.setOnClickListener(this);
        livGroupQrcode.setOnClickListener(this);
        livGroupQrcode.setDetail(R.drawable.rce_small_qrcode);

        // Authority is restored before the URI because initUploadPortrait creates the helper that
        // receives the URI; without authority the helper stays null and the saved URI is dropped.
        if (savedInstanceState != null) {
            haveUpdatePortraitAuthority = savedInstanceState.getBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY);
            if (haveUpdatePortraitAuthority) {
                initUploadPortrait();
            }

            String uploadUri = savedInstanceState.getString(UPLOAD_URI);
            if (!TextUtils.isEmpty(uploadUri) && uploadPortrait != null) {
                uploadPortrait.setUploadFileUri(Uri.parse(uploadUri));
            }
        }

        // These three calls start asynchronous loads keyed by targetId, so they don't depend on
        // groupId, which is read from the intent below.
        initCommonView();
        initGroupInfo();
        initMyGroupAlias();

        Intent intent = getIntent();
        groupId = intent.getStringExtra(Const.TARGET_ID);
        // Shows the name passed in the intent right away; initGroupInfo overwrites it once the
        // stored group record arrives.
        userNameTextView.setText(intent.getStringExtra(Const.NAME));
        //保存至通讯录
        saveToContact = (ListItemSwitchButton) findViewById(R.id.saveToContact);
        // The change listener is attached only after the loaded state is applied, so applying it
        // cannot reach onCheckedChanged and send a fresh add or delete request.
        GroupTask.getInstance().isFavGroup(targetId, new SimpleResultCallback<Boolean>() {
            @Override
            public void onSuccessOnUiThread(Boolean isFav) {
                saveToContact.setCheckedImmediately(isFav);
                saveToContact.setSwitchButtonChangedListener(GroupChatDetailActivity.this);
            }
        });
        findOldHistoryMsg = (ListItemTextView) findViewById(R.id.findOldHistoryMessage);
        findOldHistoryMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 旧聊天记录逻辑埋点
                BuryStatisticsUtil.onDynamicClick("OLD_HISTORY");
                try {
                    // Builds the history page address from the account code in shared preferences,
                    // with a fixed fallback when none is stored, plus this group's id, then wraps
                    // it with the browser scheme; any failure is only printed.
                    String url = "https://portal.example:20003/#/record?usercode="
                            + SPUtil.getInstance("sp_name_long_for").getString("LX_ACCOUNT", "EXAMPLE_CO")
                            + "&groupId=" + targetId;
                    String browserUrl = SCHEMA_BROWSER + url;
                    SchemeUtil.openCommonURI(mContext, browserUrl, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the upload file URI only when it is non-empty, and always keeps the authority flag, so
     * onCreate can rebuild the helper in the same state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (uploadPortrait != null) {
            Uri uploadFileUri = uploadPortrait.getUploadFileUri();
            if (uploadFileUri != null && !TextUtils.isEmpty(uploadFileUri.toString())) {
                outState.putString(UPLOAD_URI, uploadFileUri.toString());
            }
        }
        outState.putBoolean(HAVE_UPLOAD_PORTRAIT_AUTHORITY, haveUpdatePortraitAuthority);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        // Hides the action bar's option button and shows the fixed detail title.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(getResources().getString(R.string.rce_group_chat_detail_title));
    }

    /**
     * Shows the user's nickname in this group, asking the server first and falling back to the
     * local database when the server call fails; an empty nickname leaves the row unchanged on
     * either path.
     */
    private void initMyGroupAlias() {
        GroupTask.getInstance().getGroupMemberNickNameFromServer(targetId, IMTask.IMKitApi.getCurrentUserId(), new SimpleResultCallback<GroupSingleMemberInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupSingleMemberInfo info) {
                String nickName = GroupTask.getInstance().getGroupMemberNickName(null, info);
                if (!TextUtils.isEmpty(nickName)) {
                    livGroupAlias.setDetail(nickName);
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errInfo) {
                super.onFailOnUiThread(errInfo);
                GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, IMTask.IMKitApi.getCurrentUserId());
                if (groupMemberInfo != null && !TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                    livGroupAlias.setDetail(groupMemberInfo.getNickName());
                }
            }
        });
        livGroupAlias.setOnClickListener(this);
    }

    /**
     * Loads the group record and fills the header, name, type tag, portrait and manager rows. The
     * order in the callback matters: isOfficialGroup is set before setGroupManager reads it for
     * the name arrow, and setGroupManager sets mGroupInfo and isAdministrator before
     * initGroupMemberContainer uses them.
     */
    private void initGroupInfo() {
        GroupTask.getInstance().getGroupInfo(targetId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                groupName = groupInfo.getName();
                userNameTextView.setText(groupInfo.getName());
                final TextView tvDetail = (TextView) livGroupName.findViewById(R.id.tv_detail);
                // The group name in the detail row is cut to one line with an ellipsis at the end.
                tvDetail.setMaxLines(1);
                tvDetail.setEllipsize(TextUtils.TruncateAt.END);
                tvDetail.setText(groupInfo.getName(), TextView.BufferType.NORMAL);
                //部门/公司群 显示所属公司名称
                if (groupInfo.getType() == GroupInfo.GroupType.ALL
                        || groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
                    // The company full name is preferred; the short name is used only when the
                    // full name is empty, and the sub-title stays as it was when neither exists.
                    CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(groupInfo.getOrganizationId());
                    if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getFullName())) {
                        subNameTextView.setText(companyInfo.getFullName());
                        subNameTextView.setVisibility(View.VISIBLE);
                    } else if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getName())) {
                        subNameTextView.setText(companyInfo.getName());
                        subNameTextView.setVisibility(View.VISIBLE);
                    }
                } else if (groupInfo.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    // For department groups the company is found from the department's chief path:
                    // the list is reversed and the first entry typed as an independent or normal
                    // company is used. The loop stops at that entry even when its company isn't in
                    // the local database.
                    OrganizationTask.getInstance().getOrganizationChiefPath(groupInfo.getOrganizationId(), OrganizationType.DEPARTMENT, new SimpleResultCallback<List<OrganizationPathInfo>>() {
                        @Override
                        public void onSuccessOnUiThread(List<OrganizationPathInfo> organizationPathInfos) {
                            Collections.reverse(organizationPathInfos);
                            for (OrganizationPathInfo item : organizationPathInfos) {
                                if (item.getType() == OrganizationType.INDEPENDENT_COMPANY || item.getType().equals(OrganizationType.NORMAL_COMPANY)) {
                                    String companyId = item.getId();
                                    CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(companyId);
                                    if (companyInfo != null) {
                                        subNameTextView.setText(companyInfo.getName());
                                        subNameTextView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    //默认隐藏
                    subNameTextView.setVisibility(View.GONE);
                }

                memberCount = groupInfo.getMemberCnt();
                // Every type other than CUSTOM counts as official; for example a DEPARTMENT group
                // is tagged, loses the quit and save-to-contact controls and is never synced from
                // the server here.
                isOfficialGroup = !groupInfo.getType().equals(GroupInfo.GroupType.CUSTOM);
                if (isOfficialGroup) {
                    departmentType.setVisibility(View.VISIBLE);
                    if (groupInfo.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                        departmentType.setText(R.string.rce_group_tag_department);
                    } else if (groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
                        departmentType.setText(R.string.rce_group_tag_company);
                    } else if (groupInfo.getType().equals(GroupInfo.GroupType.ALL)) {
                        departmentType.setText(R.string.rce_group_tag_all);
                    }
                    btnQuitGroup.setVisibility(View.GONE);
                    saveToContact.setVisibility(View.GONE);
                } else {
                    departmentType.setVisibility(View.GONE);
                    setQRCodeButtonVisibleIfManagerOnlyEnabled(groupInfo);
                    // Custom groups are also refreshed from the server; that callback rebuilds the
                    // member strip a second time with the server record.
                    syncGroupInfoFromServer();
                }

                // An empty portrait URL falls back to a locally stored group portrait, which is
                // then written to the local group record. When no local portrait exists either,
                // generatePortrait builds one asynchronously and shows it later through
                // updatePortrait.
                groupPortraitUrl = groupInfo.getPortraitUrl();
                if (TextUtils.isEmpty(groupPortraitUrl)) {
                    Uri uri = PortraitUtils.getGroupPortraitUri(targetId);
                    groupPortraitUrl = uri != null ? uri.toString() : null;
                    if (groupPortraitUrl != null) {
                        GroupTask.getInstance().updateLocalGroupPortrait(targetId, groupPortraitUrl);
                    } else {
                        generatePortrait();
                    }
                }

                if (!TextUtils.isEmpty(groupPortraitUrl)) {
                    groupPortraitImageView.setAvatar(Uri.parse(groupPortraitUrl));
                }

                setGroupManager(groupInfo);
                // The management row appears only when the current user is the manager of a CUSTOM
                // group.
                if (groupInfo.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId()) && groupInfo.getType() == GroupInfo.GroupType.CUSTOM) {
                    layoutGroupManage.setVisibility(View.VISIBLE);
                    layoutGroupManage.setOnClickListener(GroupChatDetailActivity.this);
                } else {
                    layoutGroupManage.setVisibility(View.GONE);
                }
                initGroupMemberContainer();
            }
        });
    }

    /**
     * Fetches the group record from the server and, on success, replaces mGroupInfo, rebuilds the
     * member strip and updates the QR row from the fresh record.
     */
    private void syncGroupInfoFromServer() {
        GroupTask.getInstance().getGroupInfoFromServer(targetId, null, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(final GroupInfo groupInfo) {
                mGroupInfo = groupInfo;
                initGroupMemberContainer();
                setQRCodeButtonVisibleIfManagerOnlyEnabled(groupInfo);
            }
        });
    }

    /**
     * Sets the QR code row's visibility from the manager id and the group's manager-only setting.
     */
    private void setQRCodeButtonVisibleIfManagerOnlyEnabled(GroupInfo groupInfo) {
        if (groupInfo.getManagerId().equals(CacheTask.getInstance().getUserId())) {
            livGroupQrcode.setVisibility(View.GONE);
        } else {
            if (GroupTask.getInstance().checkIfManagerOnlyEnabled(groupInfo)) {
                livGroupQrcode.setVisibility(View.GONE);
            } else {
                livGroupQrcode.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With permission the name row becomes clickable and the portrait upload helper is created.
     * Without it both the portrait and the name row are made non-clickable, and uploadPortrait is
     * left as it was.
     */
    private void initGroupAuthority(boolean havePermission) {
        if (havePermission) {
            livGroupName.setClickable(true);
            livGroupName.setOnClickListener(this);
            initUploadPortrait();
        } else {
            groupPortraitImageView.setClickable(false);
            livGroupName.setClickable(false);
        }
    }

    /**
     * Works out the user's rights from the manager id. A matching id makes the user administrator
     * with portrait rights. Another id removes both. An empty id grants portrait and rename rights
     * but leaves isAdministrator unchanged. Also stores the record in mGroupInfo, which the member
     * strip needs.
     */
    private void setGroupManager(final GroupInfo groupInfo) {
        mGroupInfo = groupInfo;
        String managerId = groupInfo.getManagerId();
        //管理员为空时允许操作
        if (!TextUtils.isEmpty(managerId)) {
            if (managerId.equals(CacheTask.getInstance().getUserId())) {
                isAdministrator = true;
                haveUpdatePortraitAuthority = true;
            } else {
                isAdministrator = false;
                haveUpdatePortraitAuthority = false;
            }

            initGroupAuthority(haveUpdatePortraitAuthority);
            // The admin row is filled asynchronously with the manager's display name in this
            // group, resolved from the staff record.
            UserTask.getInstance().getStaffInfo(managerId, new SimpleResultCallback<StaffInfo>() {
                @Override
                public void onSuccessOnUiThread(StaffInfo staffInfo) {
                    if (staffInfo != null) {
                        livGroupAdmin.setDetail(GroupTask.getInstance().getDisplayName(targetId, staffInfo.getUserId(), staffInfo.getName()));
                    }
                }
            });
        } else {
            haveUpdatePortraitAuthority = true;
            initGroupAuthority(haveUpdatePortraitAuthority);
        }

        //设置官方群组不允许修改群名称
        if (!isOfficialGroup && isAdministrator) {
            livGroupName.setArrowVisibility(View.VISIBLE);
        } else {
            livGroupName.setArrowVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the avatar strip from the member list. Views are cleared first, so the repeated
     * calls from initGroupInfo, syncGroupInfoFromServer and the result handlers don't stack
     * duplicates. Needs mGroupInfo set, because the manager-only check and sortGroupMemberInfos
     * read it.
     */
    private void initGroupMemberContainer() {
        GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<GroupMemberInfo> response) {
                groupMemberContainer.removeAllViews();
                int memberIconSize = (int) getResources().getDimension(R.dimen.rce_dimen_size_36);
                int margin = (int) getResources().getDimension(R.dimen.rce_dimen_size_14);
                // The row width minus both side margins is split into 7 equal slots, and the gap
                // is what is left of a slot after one icon. For example, 1080 px wide, 42 px
                // margin and 108 px icons give (1080 - 84) / 7 - 108 = 142 - 108 = 34 px.
                int dividerMargin = (RongUtils.getScreenWidth() - margin * 2) / 7 - memberIconSize;
                if (isOfficialGroup) {
                    displayGroupMemberCount = 7;
                } else {
                    LinearLayout.LayoutParams groupContainerParams;
                    // The invite and remove buttons are appended before any member avatars;
                    // addMemberView then inserts members at indexes 0, 1, ..., so the buttons end
                    // up after the avatars.
                    if (isAdministrator || !GroupTask.getInstance().checkIfManagerOnlyEnabled(mGroupInfo)) {
                        groupContainerParams = new LinearLayout.LayoutParams(memberIconSize, memberIconSize);
                        groupContainerParams.setMargins(dividerMargin, 0, 0, 0);
                        addInviteMemberView(groupContainerParams);
                    }

                    displayGroupMemberCount = 6;
                    if (isAdministrator) {
                        displayGroupMemberCount = 5;
                        groupContainerParams = new LinearLayout.LayoutParams(memberIconSize, memberIconSize);
                        groupContainerParams.setMargins(dividerMargin, 0, 0, 0);
                        addRemoveMemberView(groupContainerParams);
                    }
                }

                // The member total comes from the loaded list, so it can differ from the count in
                // the group record set in initGroupInfo.
                String moreGroupMember = String.format(getResources().getString(R.string.rce_group_members), response.size());
                memberCount = response.size();
                livGroupMembers.setTitle(moreGroupMember);

                List<GroupMemberInfo> groupMemberInfos = sortGroupMemberInfos(response);
                List<UserInfo> userInfoList = new ArrayList<>();
                int i = 0;
                LinearLayout.LayoutParams params;
                for (GroupMemberInfo item : groupMemberInfos) {
                    if (i < displayGroupMemberCount) {
                        params = new LinearLayout.LayoutParams(memberIconSize, memberIconSize);
                        // Only the first avatar has no left gap; every later avatar and each
                        // action button keeps dividerMargin on its left.
                        if (i > 0)
                            params.setMargins(dividerMargin, 0, 0, 0);
                        addMemberView(item, i, params);
                    }

                    userInfoList.add(new UserInfo(item.getMemberId(), item.getName(),
                            TextUtils.isEmpty(item.getPortraitUrl()) ? null : Uri.parse(item.getPortraitUrl())));
                    i++;
                    // The loop ends once 8 members have been visited. The strip itself is limited
                    // by displayGroupMemberCount, which is at most 7.
                    if (i > 7) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns a new list with the manager first and everyone else in their original order; for
     * members A, M, B with manager M the result is M, A, B. Reads mGroupInfo, so that field must
     * already be set.
     */
    private List<GroupMemberInfo> sortGroupMemberInfos(List<GroupMemberInfo> response) {
        List<GroupMemberInfo> groupMemberInfos = new ArrayList<>();
        for (GroupMemberInfo groupMemberInfo : response) {
            if (groupMemberInfo.getMemberId().equals(mGroupInfo.getManagerId())) {
                groupMemberInfos.add(0, groupMemberInfo);
            } else {
                groupMemberInfos.add(groupMemberInfo);
            }
        }

        return groupMemberInfos;
    }

    /**
     * Adds the invite button. Each tap reloads the member list so the picker marks current members
     * as already chosen and limits new picks to the room left under 1000. The picked ids come back
     * in onActivityResult with the GROUP_ADD_MEMBER code.
     */
    private void addInviteMemberView(LinearLayout.LayoutParams params) {
        ImageView inviteMemberImageView = new ImageView(this);
        inviteMemberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加成员点击量
                BuryStatisticsUtil.onDynamicClick("ADD_MEMBER");
                GroupTask.getInstance().getGroupMemberList(targetId, new SimpleResultCallback<List<GroupMemberInfo>>() {
                    @Override
                    public void onSuccessOnUiThread(List<GroupMemberInfo> infoList) {
                        ArrayList<String> preSelection;
                        if (infoList != null && infoList.size() > 0) {
                            preSelection = new ArrayList<>(infoList.size());
                            for (GroupMemberInfo info : infoList) {
                                preSelection.add(info.getMemberId());
                            }
                        } else {
                            preSelection = null;
                        }
                        //已经邀请不可选：Max 1000 ,besides the invited
                        int maxMember = 1000 - (preSelection != null ? preSelection.size() : 0);
                        if (maxMember <= 0) {
                            ToastUtils.showShort(getString(R.string.rce_group_member_maximum, 1000));
                        } else {
                            SimpleContactMultiPickActivity.startPickForResult(
                                    GroupChatDetailActivity.this,
                                    IntentRequestCode.GROUP_ADD_MEMBER,
                                    null,
                                    preSelection,
                                    maxMember,
                                    PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE,
                                    getString(R.string.rce_group_member_maximum, 1000)
                            );
                        }
                    }
                });
            }
        });
        inviteMemberImageView.setLayoutParams(params);
        inviteMemberImageView.setImageResource(R.drawable.rce_ic_add_group_member);
        groupMemberContainer.addView(inviteMemberImageView);
    }

    /**
     * Adds the remove button, which opens the member list in selection mode; when that returns OK,
     * onActivityResult reloads the strip and records the count change.
     */
    private void addRemoveMemberView(LinearLayout.LayoutParams params) {
        ImageView removeMemberImageView = new ImageView(this);
        removeMemberImageView.setImageResource(R.drawable.rce_ic_kick_group_member);
        removeMemberImageView.setLayoutParams(params);
        removeMemberImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除成员点击量埋点
                BuryStatisticsUtil.onDynamicClick("REMOVE_MEMBER_C");
                Intent intent = new Intent(GroupChatDetailActivity.this, GroupMemberListEditActivity.class);
                intent.putExtra(Const.TARGET_ID, targetId);
                intent.putExtra(Const.IS_SELECT, true);
                startActivityForResult(intent, IntentRequestCode.GROUP_REMOVE_MEMBER);
            }
        });
        groupMemberContainer.addView(removeMemberImageView);
    }

    /**
     * Builds one circular avatar. With no portrait URL the avatar is built from the member id and
     * name. The view is inserted at the member's position, ahead of any action buttons already in
     * the container.
     */
    private void addMemberView(GroupMemberInfo groupMemberInfo, int index, LinearLayout.LayoutParams params) {
        AsyncImageView memberImageView = new AsyncImageView(this);
        memberImageView.setCircle(true);
        memberImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        memberImageView.setLayoutParams(params);
        //以成员id作为tag，便于头像更新时查找
        memberImageView.setTag(groupMemberInfo.getMemberId());
        if (TextUtils.isEmpty(groupMemberInfo.getPortraitUrl())) {
            memberImageView.setAvatar(groupMemberInfo.getMemberId(), groupMemberInfo.getName(), R.drawable.rc_default_portrait);
        } else {
            memberImageView.setAvatar(groupMemberInfo.getPortraitUrl(), R.drawable.rc_default_portrait);
        }

        groupMemberContainer.addView(memberImageView, index);
    }

    /**
     * Shows the new portrait and remembers its URL, which the QR code screen later receives as an
     * extra.
     */
    private void updatePortrait(Uri uri) {
        groupPortraitImageView.setAvatar(uri.toString(), R.drawable.rce_ic_group_portrait);
        groupPortraitUrl = uri.toString();
    }

    /**
     * Creates a new upload helper for this group and makes the portrait clickable. Each call
     * replaces the previous helper and its listener. On a successful upload the thumbnail URL is
     * sent to the server, and only after the server accepts it does the header change.
     */
    private void initUploadPortrait() {
        uploadPortrait = new UploadPortraitUtil(this);
        uploadPortrait.getPhotoUtils().setTargetId(targetId);
        groupPortraitImageView.setClickable(true);
        uploadPortrait.setUploadPortraitListener(new UploadPortraitUtil.onUploadPortraitListener() {
            @Override
            public void onUploadSuccess(final String thumbUrl, final String largeUrl) {
                RceLog.i(TAG, "onUploadSuccess : " + largeUrl);
                GroupTask groupTask = GroupTask.getInstance();
                groupTask.updateGroupPortrait(targetId, thumbUrl, new BooleanResultCallback() {
                    @Override
                    public void onTrueOnUiThread() {
                        // The thumbnail is preferred for display and the large image is used only
                        // when the thumbnail URL is empty; the loading dialog is dismissed
                        // whichever branch runs.
                        if (!TextUtils.isEmpty(thumbUrl)) {
                            groupPortraitImageView.setAvatar(Uri.parse(thumbUrl));
                            groupPortraitUrl = thumbUrl;
                        } else if (!TextUtils.isEmpty(largeUrl)) {
                            groupPortraitImageView.setAvatar(Uri.parse(largeUrl));
                            groupPortraitUrl = largeUrl;
                        }

                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }

                    @Override
                    public void onFalseOnUiThread(RceErrorCode errInfo) {
                        if (updatePortraitLoading != null) {
                            updatePortraitLoading.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(RceErrorCode errInfo) {
                if (updatePortraitLoading != null) {
                    updatePortraitLoading.dismiss();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // 关注群按钮增加点击量
            BuryStatisticsUtil.onDynamicClick("FAVO_GROUP_C");
            List<String> groupIds = new ArrayList<>();
            groupIds.add(targetId);
            GroupTask.getInstance().addFavGroup(groupIds, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_add_success, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            GroupTask.getInstance().deleteFavGroup(targetId, new BooleanResultCallback() {
                @Override
                public void onTrueOnUiThread() {
                    Toast.makeText(GroupChatDetailActivity.this, R.string.rce_remove_success, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks for confirmation before inviting into a group with join verification; only the positive
     * button continues, and the negative one just closes the dialog.
     */
    private void addGroupMembersWithPrompt(final List<String> staffIds) {
        PromptDialog.newInstance(this, getString(R.string.rce_group_add_member_prompt))
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        addGroupMembers(staffIds);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                })
                .show();
    }

    /**
     * Adds the picked staff to the group. If the server says joining needs approval, only a notice
     * is shown and the strip stays as it is; otherwise the strip is reloaded and the count change
     * recorded. Of the possible failures, only the manager-only error is shown to the user.
     */
    private void addGroupMembers(List<String> staffIds) {
        GroupTask groupTask = GroupTask.getInstance();
        groupTask.addMemberToGroup(targetId, staffIds, new SimpleResultCallback<GroupInviteInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInviteInfo groupInviteInfo) {
                if (groupInviteInfo.getNeedJoinPermit()) {
                    Toast.makeText(GroupChatDetailActivity.this, getString(R.string.rce_group_add_member_invite_sent), Toast.LENGTH_SHORT).show();
                } else {
                    memberCountChanged = true;
                    groupMemberContainer.removeAllViews();
                    initGroupMemberContainer();
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errInfo) {
                if (RceErrorCode.GROUP_OPERATION_MANAGER_ONLY == errInfo) {
                    String deniedPrompt = getString(R.string.rce_group_manager_only_invite);
                    Toast.makeText(GroupChatDetailActivity.this, deniedPrompt, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentRequestCode.GROUP_UPDATE_ALIAS:
                    String groupAlias = data.getStringExtra(Const.GROUP_ALIAS);
                    // An empty alias from the editor shows the "unset" label rather than a blank
                    // row.
                    if (!TextUtils.isEmpty(groupAlias)) {
                        livGroupAlias.setDetail(groupAlias);
                    } else {
                        livGroupAlias.setDetail(getResources().getString(R.string.rce_group_alias_unset));
                    }
                    break;
                // These request codes are handed straight to the upload helper's photo utilities;
                // this needs uploadPortrait to exist, which it does only after portrait authority
                // was granted.
                case 3:
                case 4:
                    uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                    break;
                // This code also opens the loading dialog before handing the result on, so the
                // upload listener has a dialog to dismiss when it finishes.
                case 2:
                    updatePortraitLoading = LoadingDialog.create(this).setDetailLabel(getString(R.string.rce_upload_avatar_loading)).show();
                    uploadPortrait.getPhotoUtils().onActivityResult(this, requestCode, resultCode, data);
                    break;
                case IntentRequestCode.GROUP_ADD_MEMBER:
                    // Nothing happens when the picker returns no ids; otherwise the group's
                    // manager adds them directly, others get a confirmation prompt when join
                    // verification is on, and all remaining cases add directly.
                    List<String> staffIds = data.getStringArrayListExtra("pickedIds");
                    if (staffIds != null && staffIds.size() > 0) {
                        GroupTask groupTask = GroupTask.getInstance();
                        //如果当前登录者是群主，直接添加进群
                        if (groupTask.getGroupManagerId(targetId).equals(IMTask.IMKitApi.getCurrentUserId())) {
                            addGroupMembers(staffIds);
                            //开启入群验证时先提示
                        } else if (groupTask.getGroupJoinVerify(targetId) == GroupTask.GroupJoinVerify.VERIFY_ON) {
                            addGroupMembersWithPrompt(staffIds);
                            //否则直接添加
                        } else {
                            addGroupMembers(staffIds);
                        }
                    }
                    break;
                // Removal is already done by the edit screen, so here the strip is only rebuilt
                // and the count change flagged for setBackResult.
                case IntentRequestCode.GROUP_REMOVE_MEMBER:
                    memberCountChanged = true;
                    groupMemberContainer.removeAllViews();
                    initGroupMemberContainer();
                    break;
                case IntentRequestCode.GROUP_CHANGE_NAME:
                    // The new name updates the header, the row and the field read by the QR and
                    // search screens, and sets chatTitleChanged so the caller gets the new title
                    // back.
                    String groupName = data.getStringExtra(Const.GROUP_NAME);
                    if (!TextUtils.isEmpty(groupName)) {
                        chatTitleChanged = true;
                        this.groupName = groupName;
                        userNameTextView.setText(groupName);
                        livGroupName.setDetail(groupName);
                    }
                    break;
                case IntentRequestCode.GROUP_MANAGEMENT:
                    // A dissolved group closes this screen. Otherwise the group info is reloaded
                    // only when the ownership-transfer and manager-only flags are both true.
                    if (data != null) {
                        boolean isDismiss = data.getBooleanExtra("group_dismiss_success", false);
                        if (isDismiss) {
                            finish();
                        } else {
                            boolean isTransferMaster = data.getBooleanExtra("group_owner_transfer_success", false);
                            boolean isSetGroupManagerOnly = data.getBooleanExtra("group_owner_only", false);
                            if (isTransferMaster && isSetGroupManagerOnly) {
                                initGroupInfo();
                            }
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Confirms and then asks the server to remove the user from the group. Once the server agrees,
     * the group's local messages are cleared, and the screen finishes with RESULT_OK whether
     * clearing worked or not. When the quit fails nothing happens and the screen stays open.
     */
    public void quitGroup(View view) {
        String message = getString(R.string.confirm_quit_group);
        PromptDialog.newInstance(view.getContext(), message)
                .setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        GroupTask groupTask = GroupTask.getInstance();
                        groupTask.quitGroup(targetId, new BooleanResultCallback() {
                            @Override
                            public void onTrueOnUiThread() {
                                //清空此群历史信息
                                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode e) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreGroupMember) {
            Intent intent = new Intent(this, GroupMemberListEditActivity.class);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivity(intent);
        } else if (v.getId() == R.id.groupName) {
            Intent intent = new Intent(this, ChangeGroupNameActivity.class);
            intent.putExtra(Const.GROUP_NAME, groupName);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivityForResult(intent, IntentRequestCode.GROUP_CHANGE_NAME);
        } else if (v.getId() == R.id.itv_msg_search) {
            Intent intent = new Intent(this, ConversationMessageSearchActivity.class);
            intent.putExtra("conversationType", conversationType.getValue());
            intent.putExtra("conversationId", targetId);
            intent.putExtra("conversationTitle", groupName);
            startActivity(intent);
        } else if (v.getId() == R.id.itv_group_announcement) {
            Intent intent = new Intent(this, GroupNoticeActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            startActivity(intent);
        } else if (v.getId() == R.id.groupQrcode) {
            Intent intent = new Intent(this, QRCodeGenerateActivity.class);
            intent.putExtra(Const.QR_CODE_TYPE, String.valueOf(QRCodeManager.QRCodeType.GROUP));
            intent.putExtra(Const.GROUP_NAME, groupName);
            intent.putExtra(Const.GROUP_MEMBER_SIZE, memberCount);
            intent.putExtra(Const.GROUP_PORTRAIT, groupPortraitUrl);
            intent.putExtra(Const.TARGET_ID, targetId);
            startActivity(intent);
        } else if (v.getId() == R.id.myGroupAlias) {
            Intent intent = new Intent(this, UpdateGroupAliasActivity.class);
            // The alias editor opens only when the user's member record is in the local database;
            // an empty nickname is sent as an empty string.
            GroupMemberInfo groupMemberInfo = GroupTask.getInstance().getGroupMemberFromDb(targetId, IMTask.IMKitApi.getCurrentUserId());
            if (groupMemberInfo != null) {
                String groupAlias = "";
                if (!TextUtils.isEmpty(groupMemberInfo.getNickName())) {
                    groupAlias = groupMemberInfo.getNickName();
                }
                intent.putExtra(Const.GROUP_ALIAS, groupAlias);
                intent.putExtra(Const.TARGET_ID, targetId);
                intent.putExtra(Const.USER_NAME, groupMemberInfo.getName());
                startActivityForResult(intent, IntentRequestCode.GROUP_UPDATE_ALIAS);
            }
        } else if (v.getId() == R.id.layoutGroupManagement) {
            Intent intent = new Intent(this, GroupManagementActivity.class);
            intent.putExtra(Const.GROUP_ID, targetId);
            startActivityForResult(intent, IntentRequestCode.GROUP_MANAGEMENT);
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        setBackResult();
        super.onBackClick();
    }

    /**
     * Returns a result only when something changed. A rename sends the title and the member count;
     * a member change alone sends only the count; with neither flag set, no result is set.
     */
    private void setBackResult() {
        Intent intent = null;
        if (chatTitleChanged) {
            intent = new Intent();
            intent.putExtra(Const.TITLE, groupName);
            intent.putExtra(Const.MEMBER_COUNT, memberCount);
        }

        if (memberCountChanged) {
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra(Const.MEMBER_COUNT, memberCount);
        }

        if (intent != null) {
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Reacts only to updates for this group: refreshes the name and, when a URL is present, the
     * portrait, recomputes rights with setGroupManager, and rebuilds the member strip, whose code
     * reads the rights just set.
     */
    public void onEventMainThread(Event.GroupInfoUpdateEvent event) {
        GroupInfo info = event.getGroupInfo();
        if (targetId.equals(info.getId())) {
            groupName = info.getName();
            userNameTextView.setText(groupName);
            livGroupName.setDetail(groupName);

            if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                updatePortrait(Uri.parse(info.getPortraitUrl()));
            }

            groupMemberContainer.removeAllViews();
            setGroupManager(info);
            initGroupMemberContainer();
            if (info.getManagerId().equals(IMTask.IMKitApi.getCurrentUserId())) {
                layoutGroupManage.setVisibility(View.VISIBLE);
                layoutGroupManage.setOnClickListener(GroupChatDetailActivity.this);
            } else {
                layoutGroupManage.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    /**
     * Finds the updated member by the id tag on each avatar; the invite and remove buttons have no
     * tag and are skipped. It stops at the first match and re-renders that avatar from the new
     * portrait, or from id and name when the portrait is empty.
     */
    public void onEventMainThread(Event.StaffInfoUpdateEvent event) {
        StaffInfo staffInfo = event.getStaffInfo();
        for (int i = groupMemberContainer.getChildCount() - 1; i >= 0; i--) {
            View view = groupMemberContainer.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && tag.equals(staffInfo.getUserId())) {
                AsyncImageView memberImageView = (AsyncImageView) view;
                if (TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                    memberImageView.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
                } else {
                    memberImageView.setAvatar(Uri.parse(staffInfo.getPortraitUrl()));
                }
                break;
            }
        }
    }

    /**
     * Deletes any cached portrait for this group, then asks GroupTask to generate a fresh one and
     * shows the returned URI once it is ready.
     */
    private void generatePortrait() {
        PortraitUtils.deleteGroupPortrait(targetId);
        GroupTask.getInstance().generateAndRefreshGroupPortrait(targetId, new SimpleResultCallback<Uri>() {
            @Override
            public void onSuccessOnUiThread(Uri uri) {
                updatePortrait(uri);
            }
        });
    }
}

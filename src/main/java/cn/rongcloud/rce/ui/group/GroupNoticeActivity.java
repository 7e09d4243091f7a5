/*
 * Shows a group's notice, first from the local database and then refreshed from the server, and
 * switches the screen between an empty state that offers creating a notice and a notice state that
 * offers editing and clearing it. The action bar's right text is shared by both states: each state
 * switch replaces its label and click listener. A separate check of mute status and the
 * manager-only setting decides whether the edit button and right text are visible. Creating and
 * editing both open GroupNoticeEditActivity for a result, and a RESULT_OK reply closes this
 * screen.
 */
package cn.rongcloud.rce.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.lib.model.GroupNoticeInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;
import cn.rongcloud.rce.ui.widget.GeneralDialog;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 群公告查看
 */
public class GroupNoticeActivity extends BaseActivity {
    /**
     * Request code used for both the create and the edit launch; onActivityResult matches on it
     * alone, so it cannot tell the two apart.
     */
    private final static int REQUEST_CREATE_EDIT_NOTICE = 91;

    /**
     * Static description of onCreate's execution, filled once by initJoinPoints and reused by
     * every onCreate call to build the JoinPoint handed to AppAspect.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;

    private LinearLayout linearEmpty;

    private LinearLayout linearNoticeContainer;
    private Button btnReEdit;
    private AsyncImageView ivAvatar;
    private TextView tvName;
    private TextView tvPublishTime;
    private TextView tvNoticeContent;
    private TextView rightText;
    private String groupId;

    static {
        // Runs once at class initialisation, so ON_CREATE_JOIN_POINT is set before any onCreate builds a join
        // point from it.
        initJoinPoints();
    }

    // 织入 onCreate 切点的静态信息
    private static void initJoinPoints() {
        // The factory is tied to this source file name and class; makeSJP then records onCreate's
        // signature, with its single Bundle parameter and void return, as a method-execution join
        // point.
        Factory factory = new Factory("GroupNoticeActivity.java", GroupNoticeActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.group.GroupNoticeActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 51);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Builds the runtime join point with this activity as both this and target and
        // savedInstanceState as its argument, and passes it to AppAspect before super.onCreate, so
        // the advice runs before any view exists.
        JoinPoint point = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(point);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_group_notice);
        // initView has to run before initGroupNotice, because the database path in initGroupNotice
        // writes straight into the views that initView looks up.
        initView();

        Intent intent = getIntent();
        // groupId stays null if the extra is missing; every later lookup, request and editor
        // launch passes it on unchanged.
        groupId = intent.getStringExtra(Const.GROUP_ID);

        initGroupNotice();

        // setEmptyStatus and setNoticeStatus only change the right text's label and listener,
        // never its visibility, so whatever this check decides holds across later state switches.
        initMuteStatus();//设置隐藏按钮
    }

    /**
     * 设置按钮的隐藏状态
     */
    private void initMuteStatus() {
        // The member's mute status is read synchronously from the local database for the current
        // user, and it is kept final so the async callback below can use it.
        final GroupTask.GroupMemberMuteStatus groupMemberMuteStatus = GroupTask.getInstance().getGroupMemberFromDb(groupId, IMTask.IMKitApi.getCurrentUserId()).getMemberMuteStatus();
        GroupTask.getInstance().getGroupInfo(groupId, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // Example: if the group is MUTE_ON, the user is not the manager and is not
                // whitelisted, both controls are hidden. A blacklisted user is hidden whatever the
                // group status is, even if that user is the manager, because of the OR. In both
                // cases the return skips the custom-group check.
                GroupTask.GroupMuteStatus status = groupInfo.getGroupMuteStatus();
                /**
                 * 情况1:全员禁言开启，自己为普通成员，自己不再白名单中
                 * 情况2:自己为黑名单成员
                 * 隐藏 修改公告 发布公告
                 */
                if ((status == GroupTask.GroupMuteStatus.MUTE_ON && !(groupInfo.getManagerId()).equals(IMTask.IMKitApi.getCurrentUserId())
                        && !groupMemberMuteStatus.equals(GroupTask.GroupMemberMuteStatus.MUTE_WHITELIST)) || groupMemberMuteStatus.equals(GroupTask.GroupMemberMuteStatus.MUTE_BLACKLIST)) {
                    btnReEdit.setVisibility(View.GONE);
                    rightText.setVisibility(View.GONE);
                    return;
                }

                //自定义群组进行服务端校验
                if (groupInfo.getType() == GroupInfo.GroupType.CUSTOM) {
                    // The cached group info is applied at once, and then the server copy is
                    // applied again when it arrives, so the server's value is the one that stays.
                    setNoticeButtonVisibleIfManagerOnlyEnabled(groupInfo);
                    syncGroupInfoFromServer();
                }
            }
        });
    }

    private void syncGroupInfoFromServer() {
        // Only success is handled; if the request fails, the visibility taken from the cached info
        // stays in place.
        GroupTask.getInstance().getGroupInfoFromServer(groupId, null, new SimpleResultCallback<GroupInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupInfo groupInfo) {
                // Runs on the UI thread, so it can touch the views directly.
                setNoticeButtonVisibleIfManagerOnlyEnabled(groupInfo);
            }
        });
    }

    /**
     * The manager always sees both controls. Any other user sees them only when
     * checkIfManagerOnlyEnabled returns false. The manager is identified through CacheTask's user
     * id.
     */
    private void setNoticeButtonVisibleIfManagerOnlyEnabled(GroupInfo groupInfo) {
        //群主拥有一切权利
        if (!groupInfo.getManagerId().equals(CacheTask.getInstance().getUserId())) {
            //群主操作标志
            if (GroupTask.getInstance().checkIfManagerOnlyEnabled(groupInfo)) {
                rightText.setVisibility(View.GONE);
                btnReEdit.setVisibility(View.GONE);
            }else{
                rightText.setVisibility(View.VISIBLE);
                btnReEdit.setVisibility(View.VISIBLE);
            }
        }else{
            rightText.setVisibility(View.VISIBLE);
            btnReEdit.setVisibility(View.VISIBLE);
        }
    }

    private void initGroupNotice() {
        //先从数据库取最近公告信息
        GroupNoticeInfo notice = GroupTask.getInstance().getGroupNoticeFromDb(groupId);
        // A null result means no notice is cached locally, so the empty state is shown until the
        // server answers.
        if (notice == null) {
            setEmptyStatus();
        } else {
            // Shows the cached notice at once; updateNoticeFromServer may replace it a moment
            // later.
            setNoticeStatus(notice);
        }

        //从服务器取最新的公告信息
        updateNoticeFromServer();
    }

    private void updateNoticeFromServer() {
        GroupTask.getInstance().getGroupNotice(groupId, new SimpleResultCallback<GroupNoticeInfo>() {
            @Override
            public void onSuccessOnUiThread(GroupNoticeInfo notice) {
                // A server result always replaces what the database showed, even if the database
                // had nothing.
                setNoticeStatus(notice);
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                super.onFailOnUiThread(errorCode);

                // Only a not-found error switches to the empty state; any other failure leaves the
                // database version on screen.
                if (RceErrorCode.GROUP_NOTICE_NOT_FOUND.equals(errorCode)) {
                    //此群无公告
                    setEmptyStatus();
                }
            }
        });
    }

    /**
     * Besides being called at startup, this is called after a successful clear, so the screen
     * empties without reloading.
     */
    private void setEmptyStatus() {
        linearEmpty.setVisibility(View.VISIBLE);
        linearNoticeContainer.setVisibility(View.GONE);

        rightText.setText(getString(R.string.rce_group_notice_create));
        // The create path sends no GROUP_NOTICE extra, so the editor opens blank.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入创建公告状态
                Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                startActivityForResult(intent, REQUEST_CREATE_EDIT_NOTICE);
            }
        });
    }

    private void setNoticeStatus(GroupNoticeInfo notice) {
        linearEmpty.setVisibility(View.GONE);
        linearNoticeContainer.setVisibility(View.VISIBLE);

        // Name and avatar are filled in asynchronously, so until the staff lookup succeeds these
        // views keep whatever they showed before.
        UserTask.getInstance().getStaffInfo(notice.getCreatorId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                String displayName = GroupTask.getInstance().getDisplayName(groupId, staffInfo.getUserId(), staffInfo.getName());
                tvName.setText(displayName);
                ivAvatar.setAvatar(staffInfo.getUserId(), staffInfo.getName(), R.drawable.rc_default_portrait);
            }
        });

        // createTime is treated as epoch milliseconds and shown as year/month/day hour:minute in
        // the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(notice.getCreateTime());
        String timeStr = dateFormat.format(date);

        tvPublishTime.setText(timeStr);
        tvNoticeContent.setText(notice.getContent());

        btnReEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupNoticeActivity.this, GroupNoticeEditActivity.class);
                intent.putExtra(Const.GROUP_ID, groupId);
                // The text shown on screen, not a fresh copy from the server, is passed so the
                // editor opens prefilled with it.
                intent.putExtra(Const.GROUP_NOTICE, tvNoticeContent.getText().toString());

                startActivityForResult(intent, REQUEST_CREATE_EDIT_NOTICE);
            }
        });

        // In the notice state the shared right text becomes the clear action, replacing the create
        // listener set by setEmptyStatus.
        rightText.setText(getString(R.string.rce_group_notice_clear));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除群公告
                GeneralDialog dialog = new GeneralDialog(GroupNoticeActivity.this, getString(R.string
                        .rce_group_confirm_clear_notice));
                // Clearing only happens after the user confirms in the dialog.
                dialog.setPositiveClickListener(new GeneralDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        clearNotice();
                    }
                });
                dialog.show();
            }
        });
    }

    private void clearNotice() {
        // The network is checked before any request is sent; with no connection the user only sees
        // a toast and the screen stays as it is.
        if (!Utils.isNetWorkAvailable(this)) {
            Toast.makeText(this, R.string.rce_tips_net_work_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupTask.getInstance().clearGroupNotice(groupId, new BooleanResultCallback() {
            @Override
            public void onTrueOnUiThread() {

                Toast.makeText(GroupNoticeActivity.this, getString(R.string.rce_group_notice_clear_success), Toast.LENGTH_SHORT).show();
                setEmptyStatus();
            }

            @Override
            public void onFalseOnUiThread(RceErrorCode errorCode) {
                super.onFalseOnUiThread(errorCode);

                // A manager-only refusal gets its own message; any other failure shows a generic
                // clear-failed toast. In both cases the notice stays on screen.
                if (RceErrorCode.GROUP_OPERATION_MANAGER_ONLY.equals(errorCode)) {
                    Toast.makeText(GroupNoticeActivity.this,
                            getString(R.string.rce_group_manager_only_operate_notice),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupNoticeActivity.this, getString(R.string.rce_group_notice_clear_fail), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void initView() {
        linearEmpty = (LinearLayout) findViewById(R.id.linear_group_notice_empty);
        linearNoticeContainer = (LinearLayout) findViewById(R.id.rce_group_notice_container);
        btnReEdit = (Button) findViewById(R.id.btn_group_notice_reedit);
        ivAvatar = (AsyncImageView) findViewById(R.id.rce_group_notice_portrait);
        tvName = (TextView) findViewById(R.id.rce_group_notice_name);
        tvPublishTime = (TextView) findViewById(R.id.rce_group_notice_time);
        tvNoticeContent = (TextView) findViewById(R.id.rce_group_notice_content);

        // Lets long notice content scroll inside the TextView itself.
        tvNoticeContent.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {

        View v = actionBar.setActionBar(R.layout.rce_actionbar_group);
        TextView titleView = (TextView) v.findViewById(R.id.tv_nav_group_title);
        titleView.setText(getString(R.string.rce_group_notice));

        // 返回按钮
        v.findViewById(R.id.imgbtn_nav_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // rightText is only assigned here, and setEmptyStatus, setNoticeStatus and initMuteStatus
        // all use it, so this must have run before initGroupNotice in onCreate.
        rightText = (TextView) v.findViewById(R.id.tv_right_text);
        rightText.setText(getString(R.string.rce_group_notice_create));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create or edit closes this screen. A cancelled editor leaves the
        // current state shown.
        if (requestCode == REQUEST_CREATE_EDIT_NOTICE && resultCode == RESULT_OK) {
            finish();
        }
    }
}

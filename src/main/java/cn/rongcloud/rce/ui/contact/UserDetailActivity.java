/*
 * Shows the detail page of the user whose id comes in the launch intent, and finishes at once when
 * that id is missing. Staff info is requested once with a local and a server callback; each keeps
 * only a newer version and either adds the detail fragment or refreshes it. After adding the
 * fragment, the activity copies its name, alias and portrait, which feed the profile-edit screen
 * and saved state. Edit results and friend-info events are forwarded to the fragment. Calls start
 * either on the conference screen or through a video/voice choice dialog. The activity registers
 * on the event bus in onCreate and unregisters in onDestroy.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FriendInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.call.CallOpeningActivity;
import cn.rongcloud.rce.ui.setting.SetUserProfileActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.utils.Utils;

import io.rong.callkit.RongCallKit;
import io.rong.eventbus.EventBus;
import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.ArrayList;

public class UserDetailActivity extends BaseActivity {

    /**
     * Bundle keys under which onSaveInstanceState stores the portrait and the shown name.
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String PORTRAIT = "PORTRAIT";

    private String userId;
    private String name;
    private String portrait;
    private String alias;
    private StaffInfo staffInfo;
    /**
     * The signed-in user's own info; its user type picks the fragment for staff users and the
     * conference-call flag.
     */
    private StaffInfo myStaffInfo;

    /**
     * The detail fragment currently shown; null until addFragment runs, so every forwarder checks
     * it first.
     */
    UserDetailBaseFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        userId = getIntent().getStringExtra(Const.USER_ID);
        // With no id, super.onCreate is still called before finish, as an Activity requires; the
        // layout, the staff request and the event-bus registration are skipped.
        if (TextUtils.isEmpty(userId)) {
            super.onCreate(bundle);
            finish();
            return;
        }
        super.onCreate(bundle);
        setContentView(R.layout.rce_activity_user_base_detail);
        initStaffInfo();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != portrait) outState.putString(PORTRAIT, portrait);
        // The alias wins when it is non-empty, so with an empty alias the plain name is stored.
        outState.putString(DISPLAY_NAME, TextUtils.isEmpty(alias) ? name : alias);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        // Keeping the bar in the field lets the fragment's option observer in addFragment toggle
        // the option later.
        this.actionBar = actionBar;
        // 查看自己的信息时，右上角不显示设置
        if (!TextUtils.isEmpty(userId) && userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
            actionBar.setOptionVisible(View.GONE);
        }
    }

    @Override
    public void onOptionClick() {
        //Go to Change name or the remark
        Intent intent = new Intent(this, SetUserProfileActivity.class);
        intent.putExtra(Const.USER_ID, userId);
        intent.putExtra(Const.USER_ALIAS, alias);
        intent.putExtra(Const.USER_NAME, name);
        // The request code is matched in onActivityResult to send the edit result to the fragment.
        startActivityForResult(intent, IntentRequestCode.SET_STAFF_INFO);
    }

    // 本地代码即时更新，用户名字和备注
    //1. 本地先  回调 一次 通知 更新信息
    //2. 网络   回调 一次 通知 更新信息
    private void initStaffInfo() {
        // Read before either callback fires, because addFragment reads its user type.
        myStaffInfo = CacheTask.getInstance().getMyStaffInfo();

        SimpleResultCallback<StaffInfo> localCallback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                // A null local result is ignored; with staffInfo at version 3, a local version 3
                // also leaves it unchanged and adds no fragment.
                if (result != null) {
                    // Only a strictly newer version replaces the current info. The fragment is
                    // added here, or from the server callback when no local record exists.
                    if (staffInfo == null || staffInfo.getVersion() < result.getVersion()) {
                        staffInfo = result;
                        // 没有网络的情况下 从本地加载，添加fragment
                        addFragment(staffInfo);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.e(TAG, "get staff from local error: " + errorCode);
            }
        };

        SimpleResultCallback<StaffInfo> serverCallback = new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo result) {
                // 联网条件下 从服务器调用数据
                if (result != null && (staffInfo == null || staffInfo.getVersion() < result.getVersion()) ||
                        Utils.isUserInfoChanged( staffInfo , result )   ) {
                    // The test groups as (result non-null and newer) or
                    // Utils.isUserInfoChanged(staffInfo, result), since && binds tighter than ||.
                    // So an equal version still replaces staffInfo when that check reports a
                    // change, for example both at version 5 with an edited field.
                    staffInfo = result;
                    // The server result refreshes an existing fragment, or adds one when none
                    // exists yet.
                    if (fragment != null) {
                        fragment.upDateStaffInfo(staffInfo);
                    } else {
                        addFragment(staffInfo);
                    }
                }
            }

            @Override
            public void onFailOnUiThread(RceErrorCode errorCode) {
                RceLog.e(TAG, "get staff from server error: " + errorCode);
            }
        };
        // Both callbacks share staffInfo and fragment, and the version check stops an older result
        // that arrives second from replacing a newer one.
        UserTask.getInstance().getStaffInfo(userId, localCallback, serverCallback);
    }

    private void addFragment(StaffInfo staffInfo) {
        if (staffInfo != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A STAFF user opens the staff fragment, unless the viewer is a visitor, who gets the
            // visitor fragment; a VISITOR user always gets the visitor fragment. Any other type
            // leaves fragment as it was.
            switch (staffInfo.getUserType()) {
                case STAFF:
                    if (myStaffInfo.getUserType() == UserType.VISITOR) {
                        fragment = VisitorDetailFragment.newInstance(staffInfo);
                    } else {
                        fragment = StaffDetailFragment.newInstance(staffInfo);
                    }
                    break;
                case VISITOR:
                    fragment = VisitorDetailFragment.newInstance(staffInfo);
                    break;
                default:
                    break;
            }
            transaction.add(R.id.detail_content, fragment);
            // Allowing state loss lets the add go through even if a callback arrives after state
            // was saved; such an add may not survive a restore.
            transaction.commitAllowingStateLoss();
            // The observer lets the fragment show or hide the settings option, but the option
            // stays hidden when the page is the current user's own.
            fragment.setOptionObserver(new UserDetailBaseFragment.OptionShowObserver() {
                @Override
                public void showOption(boolean show) {
                    // 查看自己的信息时，右上角不显示设置
                    if (!userId.equals(IMTask.IMKitApi.getCurrentUserId())) {
                        actionBar.setOptionVisible(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
            // Copies name, alias and portrait from the new fragment, for onOptionClick and
            // onSaveInstanceState.
            getFragmentBaseInfo();
        }
    }

    // 获得Fragment的基本信息
    private void getFragmentBaseInfo() {
        if (fragment != null) {
            name = fragment.getName();
            alias = fragment.getAlias();
            portrait = fragment.getPortrait();
        }
    }

    // 更新 Fragment 的 Base 值
    private void updateFragmentInfo(Intent data) {
        if (fragment != null) {
            // 修改过 user 的 名字 或 别名 ，需要更新 相关信息
            fragment.updateBaseInfo(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here and are not passed to the base class; every
        // other result goes to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentRequestCode.SET_STAFF_INFO:// 设置备注名字
                    if (data != null) updateFragmentInfo(data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Friend-info changes from the event bus are ignored until a fragment exists.
     */
    public void onEventMainThread(Event.FriendInfoEvent event) {
        FriendInfo friendInfo = event.getFriendInfo();
        if (fragment != null) {
            fragment.updateFriendInfo(friendInfo);
        }
    }

    /**
     * Going back to the conversation list closes this page too.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the bus no longer delivers
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onCallButtonClick(View view) {
        boolean conferenceCallEnable = false;
        // A STAFF viewer uses the staff conference flag, and every other user type uses the
        // visitor flag.
        if (myStaffInfo.getUserType().equals(UserType.STAFF)) {
            conferenceCallEnable = FeatureConfigManager.getInstance().conferenceCallEnableAsStaff();
        } else {
            conferenceCallEnable = FeatureConfigManager.getInstance().conferenceCallEnableAsVisitor();
        }
        if (conferenceCallEnable) {
            // The call screen gets a one-member list holding only the viewed user, marked as
            // opened from a conversation.
            ArrayList<String> members = new ArrayList<String>();
            members.add(userId);
            Intent intent = new Intent(this, CallOpeningActivity.class);
            intent.putExtra(Const.FROM_WHERE, Const.FROM_CONVERSATION);
            intent.putStringArrayListExtra(Const.ADD_MEMBERS, members);
            startActivity(intent);
        } else {
            buildMultiDialog();
        }
    }

    private void buildMultiDialog() {
        // Option index 0 starts a video call and 1 a voice call, matching the order of this array.
        String[] items = new String[]{getString(R.string.rce_start_video), getString(R.string.rce_start_voice)};
        OptionsPopupDialog.newInstance(this, items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                if (which == 0) {
                    RongCallKit.startSingleCall(UserDetailActivity.this, userId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                } else if (which == 1) {
                    RongCallKit.startSingleCall(UserDetailActivity.this, userId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);
                }
            }
        }).show();
    }


}

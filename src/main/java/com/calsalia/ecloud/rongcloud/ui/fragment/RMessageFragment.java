package com.calsalia.ecloud.rongcloud.ui.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.badge.BadgeHandler;
import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.ui.chat.ChatsFragment;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.group.GroupJoinApprovalListActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.searchx.SearchCenterActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.ecloud.rongcloud.widge.IMConnectionErrorView;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.event.EventIMConnectionError;
import com.calsalia.modulebase.popupmenu.shortcut.MessagePopDataProvider;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.schema.SchemaUtils;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ===============================================
 * 描    述：IMFragment
 * ===============================================
 */
public class RMessageFragment extends BaseMvpFragment implements View.OnClickListener, IMTask.ConversationClickObserver {
    /**
     * Hosts the conversation list and overlays an aircraft animation until the first IM login
     * success for the account. It shows a reconnect banner on connection errors reported from
     * HomeActivity and sends clicks on the approval robot's private chat to the join-approval
     * list.
     */
    private ImageView ivMessageMenu;
    private ShortcutPop mShortcutPop;
    private LinearLayout llAnimation;
    private ImageView ivAnimation;
    private ImageView ivCloud;
    private TextView tvFail;

    private IMConnectionErrorView connectionErrorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        // Registered so onConversationClick and onConversationPortraitClick can intercept the
        // approval robot conversation.
        IMTask.getInstance().addConversationClickObserver(this);
        MessagePopDataProvider.instance().loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon event) {
        if (event == null) return;
        String eventType = event.getType();
        if ("event_im_login_success".equals(eventType)) {
            // stopAnimation re-reads the "onLoginFailure" flag, so retry visibility is recomputed
            // here. addChatFragment then replaces the list that initData already added, rebuilding
            // it after login.
            stopAnimation(ivAnimation);
            String lxAccount = UserInfoManager.getTokenBean().getLxAccount();
            SPUtil.getInstance("sp_name_long_for").put(lxAccount, true);
            addChatFragment();
        }
        // 登录失败刷新页面
        else if ("event_im_login_fail".equals(eventType)) {
            if (tvFail != null) tvFail.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void IMConnectionErrorNotification(EventIMConnectionError event) {
        // Only events whose from is exactly "HomeActivity" show the banner. A null or empty from
        // is ignored.
        if (event != null) {
            String from = event.getFrom();
            if (!TextUtils.isEmpty(from)) {
                if ("HomeActivity".equals(from) && connectionErrorView != null) {
                    connectionErrorView.setVisibile(true);
                }
            }
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_rmessage;
    }

    @Override
    protected void initView() {
        ivMessageMenu = rootView.findViewById(R.id.iv_message_menu);
        llAnimation = rootView.findViewById(R.id.ll_comm_no_data_animation);
        ivAnimation = rootView.findViewById(R.id.iv_comm_no_data);
        ivCloud = rootView.findViewById(R.id.iv_aircraft_cloud);
        tvFail = rootView.findViewById(R.id.tv_comm_no_data_fail);
        tvFail.setOnClickListener(this);
        View search = rootView.findViewById(R.id.comm_btn_search);
        search.setOnClickListener(this);
        ivMessageMenu.setOnClickListener(this);
        connectionErrorView = rootView.findViewById(R.id.im_connection_error_view);
        // The banner button calls imLogin, while the retry text uses imLoginWithCache. Both hide
        // their view at once, before any result arrives.
        connectionErrorView.setReconnectionBtnClickListener(v -> {
            IMOptionUtil.imLogin(UserInfoManager.getTokenBean().getLxAccount(), UserInfoManager.getTokenBean().getToken());
            connectionErrorView.setVisibile(false);
        });
        // Starts hidden; only an EventIMConnectionError from HomeActivity shows it.
        connectionErrorView.setVisibile(false);
    }

    @Override
    protected void initData() {
        //初始化rongcloud会话列表fragment
        addChatFragment();

        // The list is added whatever the login state. The animation only decides what overlays it,
        // by the same per-account key written on login success.
        String lxAccount = UserInfoManager.getTokenBean().getLxAccount();
        if (SPUtil.getInstance("sp_name_long_for").contains(lxAccount)) {
            stopAnimation(ivAnimation);
        } else {
            startAnimation(ivAnimation);
        }

    }

    /**
     * Each call creates a new ChatsFragment under tag "rong_message", replacing any existing one,
     * so there is never more than one list. The unread listener is attached to each new instance.
     */
    private void addChatFragment() {
        Fragment rMessageFragment = getChildFragmentManager().findFragmentByTag("rong_message");
        ChatsFragment chatsFragment = new ChatsFragment();
        chatsFragment.init(activity);
        chatsFragment.addUnreadMessageListener(new ChatsFragment.IUnreadMessageListener() {
            @Override
            public void onCountChanged(int count) {
                // The same count goes both to EventBus subscribers, as the event object, and to
                // the launcher badge.
                EventCommon eventCommon = new EventCommon("event_message_un_read");
                eventCommon.setMsg("未读消息数");
                eventCommon.setObject(count);
                EventBusUtils.post(eventCommon);
                //设置桌面应用角标
                BadgeHandler.getInstance().updateBadgeCount(count);

            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (rMessageFragment != null) {
            transaction.replace(R.id.fl_conversation_list, chatsFragment, "rong_message");
        } else {
            transaction.add(R.id.fl_conversation_list, chatsFragment, "rong_message");
        }
        // Allowed after state save because it also runs from the login event. The change may then
        // be lost on restore.
        transaction.commitAllowingStateLoss();

    }

    public void checkScanPermission() {
        // Recorded before the permission request, so the click counts even if the camera is
        // denied.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(getActivity()), Manifest.permission.CAMERA);
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_message_menu) {
            mShortcutPop = ShortcutPopFactory.createMessagePop(getActivity(), new onPopItemClickListener());
            mShortcutPop.showPopupWindow(v);
        } else if (i == R.id.comm_btn_search) {
            Intent searchIntent = new Intent(activity, SearchCenterActivity.class);
            startActivity(searchIntent);
        } else if (i == R.id.tv_comm_no_data_fail) {
            TokenBean tokenBean = UserInfoManager.getTokenBean();
            if (tokenBean != null) {
                // 如果有旧的tocken就使用旧的tocken登录
                IMOptionUtil.imLoginWithCache(tokenBean.getLxAccount(), tokenBean.getToken());
                // Shown again only by a new login-fail event or by stopAnimation reading the
                // stored flag.
                if (tvFail != null) tvFail.setVisibility(View.GONE);
            }
        }
    }

    private void startAnimation(ImageView ivAnimation) {
        if (ivAnimation != null) {
            ivAnimation.setImageResource(R.drawable.aircraft_animlist);
            AnimationDrawable drawable = (AnimationDrawable) ivAnimation.getDrawable();
            drawable.start();
        }
        if (llAnimation != null) {
            llAnimation.setVisibility(View.VISIBLE);
        }
        if (ivMessageMenu != null) {
            // The menu icon stays hidden while the animation runs and returns in stopAnimation, so
            // the popup can't be opened before the first recorded login.
            ivMessageMenu.setVisibility(View.GONE);
        }

        if (ivCloud != null) {
            setAnimateCloud(ivCloud);
        }


        if (tvFail != null) {
            // While animating, retry is always hidden. The stored failure flag is applied only in
            // stopAnimation.
            tvFail.setVisibility(View.GONE);
        }
    }

    private void stopAnimation(ImageView ivAnimation) {
        if (ivAnimation != null) {
            ivAnimation.setImageResource(R.drawable.aircraft_animlist);
            AnimationDrawable drawable = (AnimationDrawable) ivAnimation.getDrawable();
            drawable.stop();
        }
        if (llAnimation != null) {
            llAnimation.setVisibility(View.GONE);
        }
        if (ivMessageMenu != null) {
            ivMessageMenu.setVisibility(View.VISIBLE);
        }

        // An absent "onLoginFailure" key reads as false, which hides retry.
        boolean isFail = SPUtil.getInstance("sp_name_long_for").getBoolean("onLoginFailure", false);

        if (tvFail != null) {
            if (isFail) {
                tvFail.setVisibility(View.VISIBLE);
            } else {
                tvFail.setVisibility(View.GONE);
            }
        }

    }

    private void setAnimateCloud(ImageView cloud) {
        // Each 5000 ms cycle slides the cloud across the screen width and pulses alpha
        // 0.5→1.0→0.5. With 100 repeats there are 101 cycles, about 505 s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cloud, "translationX", 0f, DeviceInfoUtils.getScreenWidth(activity));
        animator.setRepeatCount(100);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cloud, "alpha", 0.5f, 1.0f);
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.setRepeatCount(100);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator, alphaAnimator);
        animSet.setDuration(5000);
        animSet.start();
    }

    @Override
    public boolean onConversationClick(Context context, View view, UIConversation conversation) {
        // Returns true only for a private conversation whose target id equals the approval robot
        // id. The target id must be non-null, since equals is called on it.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            String id = conversation.getConversationTargetId();
            if (id.equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                startActivity(new Intent(context, GroupJoinApprovalListActivity.class));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
        // Same rule as onConversationClick, applied to a portrait click. targetId must be
        // non-null.
        if (type == Conversation.ConversationType.PRIVATE) {
            if (targetId.equals(FeatureConfigManager.getInstance().getApprovalRobotId())) {
                startActivity(new Intent(context, GroupJoinApprovalListActivity.class));
                return true;
            }
        }
        return false;
    }

    /**
     * Width in pixels of the default display. Needs the fragment attached, since getActivity() is
     * dereferenced.
     */
    public int getScreenWidth() {
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Maps menu positions to actions: 1 scans, 3 creates a group, 5 marks all messages read, and
     * any other position opens its schema. The item at that position must be non-null in the
     * schema branch, because it is used without a check.
     */
    private class onPopItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
            mShortcutPop.dismiss();
            ShortcutPopListBean shortcutPopListBean = (ShortcutPopListBean) adapter.getItem(i);
            if (i == 1) {
                checkScanPermission();
            } else if (i == 3) {
                BasePickActivity.startPickActivity(getActivity(), CreateGroupActivity.class, null, null, 1000,
                        PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
            } else if (i == 5) {
                //标记全部已读
                IMOptionUtil.imMessageSetAllRead();
            } else {
                String schema = shortcutPopListBean.getSchema();
                // Example: "x?u={lxAccount}&k={appkey}" with account "u1" becomes "x?u=u1&k=". An
                // empty or null schema is still passed to scheduleUrl at position 2 and to
                // openCommonURI.
                if (!TextUtils.isEmpty(schema))
                    schema = schema.replace("{lxAccount}", StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount()))
                            .replace("{appkey}", "");
                if (i == 2) schema = SchemaUtils.scheduleUrl(schema);
                SchemeUtil.openCommonURI(getContext(), schema, "", "1", false);
            }
        }
    }

}

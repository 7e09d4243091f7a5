/*
 * Shows a contacts screen that waits for the IM login before it embeds the library's
 * ContactFragment into a child container. On creation the fragment registers for EventBus events
 * and preloads the shortcut menu data. initData checks a per-account entry in the
 * "sp_name_long_for" preferences. If the entry exists, it attaches the contact list at once;
 * otherwise it plays a waiting animation. A login-success event stops the animation, attaches the
 * list and writes that entry, so later openings skip the animation. A login-failure event shows a
 * retry text that starts the login again.
 */
package com.calsalia.ecloud.rongcloud.ui.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;
import cn.rongcloud.rce.ui.contactx.portal.ContactFragment;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.searchx.SimpleSearchActivity;
import cn.rongcloud.rce.ui.searchx.modules.StaffSearchModule;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.popupmenu.shortcut.CommonPopDataProvider;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.schema.SchemaUtils;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ===============================================
 * 描    述：通讯录Fragment
 * ===============================================
 */
public class RContactFragment extends BaseMvpFragment implements View.OnClickListener {

    private ImageView ivContactMenu;
    /**
     * Holds the popup built on the latest menu click, so the item listener can dismiss that same
     * instance before it acts.
     */
    private ShortcutPop mShortcutPop;

    /**
     * The waiting-state views stay null until initView runs, and events can arrive before then, so
     * the handlers null-check them.
     */
    private LinearLayout llAnimation;
    private ImageView ivAnimation;
    private ImageView ivCloud;
    private TextView tvFail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is wider than the view's lifetime;
        // this is why the event handler guards against views that are not yet bound.
        EventBusUtils.register(this);
        CommonPopDataProvider.instance().loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }


    /**
     * Runs on the main thread because it changes views and commits a fragment transaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon event) {
        if (event == null) return;
        String eventType = event.getType();
        if ("event_im_login_success".equals(eventType)) {
            stopAnimation(ivAnimation);
            addContactFragment();
            String lxAccount = UserInfoManager.getTokenBean().getLxAccount();
            // Only the presence of this account key matters, since initData tests contains() and
            // never reads the stored true.
            SPUtil.getInstance("sp_name_long_for").put(lxAccount, true);
        } else if ("event_im_login_fail".equals(eventType)) {
            // 登录失败刷新页面
            if (tvFail != null) tvFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_rcontact;
    }

    @Override
    protected void initView() {
        ivContactMenu = rootView.findViewById(R.id.iv_contact_menu);
        llAnimation = rootView.findViewById(R.id.ll_comm_no_data_animation);
        ivAnimation = rootView.findViewById(R.id.iv_comm_no_data);
        ivCloud = rootView.findViewById(R.id.iv_aircraft_cloud);
        tvFail = rootView.findViewById(R.id.tv_comm_no_data_fail);
        tvFail.setOnClickListener(this);
        ivContactMenu.setOnClickListener(this);
        rootView.findViewById(R.id.comm_btn_search).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 根据sp判断加载动画
        String lxAccount = UserInfoManager.getTokenBean().getLxAccount();
        // Any stored value under the account counts as a past successful login, so the list is
        // attached without waiting for a new login event.
        if (SPUtil.getInstance("sp_name_long_for").contains(lxAccount)) {
            addContactFragment();
            stopAnimation(ivAnimation);
        } else {
            startAnimation(ivAnimation);
        }
    }

    private void addContactFragment() {
        // A list already tagged "rong_contact" is replaced by a fresh instance rather than added
        // again, so repeated success events (for example after a retry) never stack two lists in
        // the container.
        Fragment rContactFragment = getChildFragmentManager().findFragmentByTag("rong_contact");
        ContactFragment contactFragment = new ContactFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (rContactFragment != null) {
            transaction.replace(R.id.fl_r_contact_list, contactFragment, "rong_contact");
        } else {
            transaction.add(R.id.fl_r_contact_list, contactFragment, "rong_contact");
        }
        // Lets the commit go through even if the event arrives after the host's state was saved;
        // the change may then be lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_contact_menu) {
            // Menu positions are fixed. Position 1 scans, position 3 creates a group, and every
            // other position opens its item's schema; position 2's schema is first passed through
            // SchemaUtils.scheduleUrl.
            mShortcutPop = ShortcutPopFactory.createCommonPop(getActivity(), new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                    mShortcutPop.dismiss();
                    ShortcutPopListBean shortcutPopListBean = (ShortcutPopListBean) adapter.getItem(i);
                    if (shortcutPopListBean != null) {
                        //扫一扫
                        if (i == 1) {
                            checkScanPermission();
                        }
                        //创建群聊
                        else if (i == 3) {
                            BasePickActivity.startPickActivity(getActivity(), CreateGroupActivity.class, null, null, 1000,
                                    PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE);
                        } else {
                            String schema = shortcutPopListBean.getSchema();
                            if (!TextUtils.isEmpty(schema))
                                schema = schema.replace("{lxAccount}", StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount())).replace("{appkey}", "");
                            if (i == 2) schema = SchemaUtils.scheduleUrl(schema);
                            SchemeUtil.openCommonURI(getContext(), schema, "", "1", false);
                        }
                    }
                }
            });
            mShortcutPop.showPopupWindow(v);
        } else if (i == R.id.comm_btn_search) {
            SimpleSearchActivity.startSearchActivity(activity,StaffSearchModule.class);
        } else if (i == R.id.tv_comm_no_data_fail) {
            // The retry only runs when a token is cached. Hiding the text means it shows again
            // only on the next failure event.
            TokenBean tokenBean = UserInfoManager.getTokenBean();
            if (tokenBean != null) {
                IMOptionUtil.imLoginWithCache(tokenBean.getLxAccount(), tokenBean.getToken());
                if (tvFail != null) tvFail.setVisibility(View.GONE);
            }
        }
    }

    public void checkScanPermission() {
        // The click is recorded before the permission request, so it counts whether or not the
        // camera is granted.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // Both kinds of denial, plain and never-ask-again, show the same toast.
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }

            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort((String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(getActivity()), Manifest.permission.CAMERA);
    }


    private void startAnimation(ImageView ivAnimation) {
        if (ivAnimation != null) {
            // The animation-list is set again here before the cast, so getDrawable returns an
            // AnimationDrawable even if another image was shown. stopAnimation does the same, so
            // it works even when start never ran.
            ivAnimation.setImageResource(R.drawable.aircraft_animlist);
            AnimationDrawable drawable = (AnimationDrawable) ivAnimation.getDrawable();
            drawable.start();
        }
        if (llAnimation != null) {
            llAnimation.setVisibility(View.VISIBLE);
        }

        if (ivCloud != null) {
            setAnimateCloud(ivCloud);
        }


        // The retry text's starting visibility comes from the "onLoginFailure" flag in the same
        // preferences file, which defaults to false when the flag is absent.
        if (tvFail != null) {
            // 登录失败显示刷新按钮
            boolean isFail = SPUtil.getInstance("sp_name_long_for").getBoolean("onLoginFailure",false);
            if (isFail) {
                tvFail.setVisibility(View.VISIBLE);
            } else {
                tvFail.setVisibility(View.GONE);
            }
        }
    }

    private void stopAnimation(ImageView ivAnimation){
        if (ivAnimation != null) {
            ivAnimation.setImageResource(R.drawable.aircraft_animlist);
            AnimationDrawable drawable = (AnimationDrawable) ivAnimation.getDrawable();
            drawable.stop();
        }
        if (llAnimation != null) {
            llAnimation.setVisibility(View.GONE);
        }
    }

    private void setAnimateCloud(ImageView cloud) {
        // Slides the cloud from x offset 0 to one screen width. RESTART makes each pass jump back
        // to the left edge rather than drift back.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cloud, "translationX", 0f, DeviceInfoUtils.getScreenWidth(activity));
        animator.setRepeatCount(100);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        // REVERSE makes the alpha run 0.5→1 on one pass and 1→0.5 on the next, so the cloud fades
        // in and out while it moves.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cloud, "alpha", 0.5f, 1.0f);
        alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        alphaAnimator.setRepeatCount(100);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animator, alphaAnimator);
        // The set's duration overrides each child's duration. Each pass therefore takes 5000 ms,
        // and 1 pass plus 100 repeats is about 505 s before the cloud stops.
        animSet.setDuration(5000);
        animSet.start();
    }

}

package com.calsalia.ecloud.home;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.model.LoginInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.login.LoginManager;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.event.EventIMConnectionError;
import com.calsalia.modulebase.module.HomeFragmentUtil;
import com.calsalia.modulebase.router.ARouterPath;
import com.calsalia.modulebase.utils.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能 : 主页, with the tabs 消息, 通讯录, 应用, 工作台 and 工作圈. Each tab's fragment comes from its
 * module through HomeFragmentUtil (a blank page when the module is absent); the tabs are added
 * once and then shown or hidden, so each keeps its state. The message tab carries the unread
 * count that the message list posts, and the IM login result is passed on to the tabs as events.
 */
@Route(path = ARouterPath.ROUTER_HOME_ACTIVITY_URL)
public class HomeActivity extends BaseMvpActivity implements View.OnClickListener, AuthTask.LoginStateObserver {

    private static final int[] TAB_IDS = {
            R.id.ll_home_tab_message,
            R.id.ll_home_tab_contact,
            R.id.ll_home_tab_app_center,
            R.id.ll_home_tab_workbench,
            R.id.ll_home_tab_work_circle
    };

    private final View[] mTabs = new View[TAB_IDS.length];
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private TextView mTvUnread;
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
        AuthTask.getInstance().addLoginStateObserver(this);
        // The app configuration (the tabs' shortcut menus) is refreshed each time home opens.
        ApiConfigurationManager.getInstance().loadConfiguration();
    }

    @Override
    protected void onDestroy() {
        AuthTask.getInstance().removeLoginStateObserver(this);
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        for (int i = 0; i < TAB_IDS.length; i++) {
            mTabs[i] = findViewById(TAB_IDS[i]);
            mTabs[i].setOnClickListener(this);
        }
        mTvUnread = findViewById(R.id.tv_home_message_unread);
        setUnreadCount(0);
    }

    @Override
    protected void initData() {
        // Fragments restored by the framework are taken back by tag, so none is added twice.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            String tag = "home_tab_" + i;
            mFragments[i] = getSupportFragmentManager().findFragmentByTag(tag);
            if (mFragments[i] == null) {
                mFragments[i] = createFragment(i);
                transaction.add(R.id.fl_home_content, mFragments[i], tag);
            }
            transaction.hide(mFragments[i]);
        }
        transaction.commitAllowingStateLoss();
        selectTab(0);
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return HomeFragmentUtil.getMessageFragment();
            case 1:
                return HomeFragmentUtil.getContactFragment();
            case 2:
                return HomeFragmentUtil.getAppCenterFragment();
            case 3:
                return HomeFragmentUtil.getWorkBenchFragment();
            default:
                return HomeFragmentUtil.getWorkCircleFragment();
        }
    }

    private void selectTab(int index) {
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            transaction.hide(mFragments[mCurrentTab]);
        }
        transaction.show(mFragments[index]);
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        mCurrentTab = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                // The workbench tab tapped again, while it shows, opens the quick-entrance dialog.
                Dialog quick = i == 3 && mCurrentTab == 3 ? HomeFragmentUtil.getWorkBenchDialog(this) : null;
                if (quick != null) {
                    quick.show();
                }
                selectTab(i);
                return;
            }
        }
    }

    /**
     * The count that RMessageFragment posts; more than 99 shows as "99+", none hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventCommon event) {
        if (event != null && "event_message_un_read".equals(event.getType()) && event.getObject() instanceof Integer) {
            setUnreadCount((Integer) event.getObject());
        }
    }

    private void setUnreadCount(int count) {
        if (count <= 0) {
            mTvUnread.setVisibility(View.GONE);
        } else {
            mTvUnread.setText(count > 99 ? "99+" : String.valueOf(count));
            mTvUnread.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app running in the background, like the launcher's home key.
        moveTaskToBack(true);
    }

    @Override
    public void onLoginSuccess() {
    }

    /**
     * The IM connection is up: the message and contact tabs drop their waiting animation.
     */
    @Override
    public void onConnectSuccess() {
        SPUtil.getInstance("sp_name_long_for").put("onLoginFailure", false);
        EventBusUtils.post(new EventCommon("event_im_login_success"));
    }

    /**
     * The IM login or connection failed: the tabs offer a retry and the message tab shows its
     * reconnect banner.
     */
    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo) {
        SPUtil.getInstance("sp_name_long_for").put("onLoginFailure", true);
        EventBusUtils.post(new EventCommon("event_im_login_fail"));
        EventBusUtils.post(new EventIMConnectionError("HomeActivity"));
    }

    @Override
    public void onInactive() {
        LoginManager.instance().logout();
    }

    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {
        LoginManager.instance().logout();
    }
}

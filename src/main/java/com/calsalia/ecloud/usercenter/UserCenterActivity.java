/*
 * Shows the signed-in user's profile card and its entry rows, and sends taps on them to other
 * screens. initView looks up the views, wires the back button, and wires two rows that open URLs
 * read from ApiConfigurationManager. initData wires the settings and profile rows to ARouter paths
 * and requests the info for the account held in the current token bean. Fetched or posted
 * UserInfoBean data flows into fillUserInfoLayout, which writes into the view fields that initView
 * assigns. EventBus subscriptions, active from onCreate to onDestroy, refresh the card on the main
 * thread when the avatar or the user info changes.
 */
package com.calsalia.ecloud.usercenter;

import android.annotation.SuppressLint;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.im.HeaderImageUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventUpdateUserIcon;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/longfor/userCenter/UserCenterActivity")
public class UserCenterActivity extends BaseMvpActivity {
    /**
     * Profile card at the top of the screen; initView gives it a custom outline and initData makes
     * it open the personal-information screen.
     */
    private View mUserInfoLayout;
    private CustomItemView mWorkCircleLayout, mLongBiLayout;
    private CustomItemView mSettingLayout;
    private TextView mUserNameTv, mUserDepartmentPosition;
    private ImageView mUserSexImg;
    private HeaderImageSingleView mUserLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds a join point from the static part prepared at class load and hands it to
        // AppAspect before the base class's onCreate runs.
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so the @Subscribe methods
        // below only receive events in that span.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    /**
     * Left empty: the screen loads its data through UserInfoManager in initData rather than
     * through a presenter.
     */
    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        AppBar titleBar = findViewById(R.id.title_bar);
        titleBar.setIvBackResource(R.mipmap.base_bar_back);
        titleBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSettingLayout = findViewById(R.id.layout_setting);
        mUserInfoLayout = findViewById(R.id.layout_user_info);
        mWorkCircleLayout = findViewById(R.id.layout_work_circle);
        mLongBiLayout = findViewById(R.id.layout_long_bi);
        mUserInfoLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is 2 pixels taller than the view, so a 300-pixel-high card gets a
                // rectangle from 0 to 302. Android uses the outline for elevation shadows, so the
                // outline reaches past the card's bottom edge.
                outline.setRect(0, 0, view.getWidth(), view.getHeight() + 2);
            }
        });

        mWorkCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMyWkc();
            }
        });
        mLongBiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMyCoin();
            }
        });
        mUserNameTv = findViewById(R.id.tv_mine_name);
        mUserSexImg = findViewById(R.id.iv_sex_icon);
        mUserDepartmentPosition = findViewById(R.id.tv_mine_department_position);
        mUserLogo = findViewById(R.id.iv_mine_logo);
    }

    /**
     *  前往工作圈
     */
    private void onClickMyWkc() {
        // Records the click under this key before opening the configured URL; the coin and avatar
        // taps follow the same pattern.
        BuryStatisticsUtil.onDynamicClick("USERINFO_MY_WKC");
        String url = ApiConfigurationManager.getInstance().getConfigurations().getMycicleApi();
        SchemeUtil.openCommonURI(this, url, "", "1", false);
    }

    /**
     * 前往龙币
     */
    private void onClickMyCoin() {
        BuryStatisticsUtil.onDynamicClick("USERINFO_MY_COIN");
        String url = ApiConfigurationManager.getInstance().getConfigurations().getMylongbiApi();
        SchemeUtil.openCommonURI(this, url, "", "1", false);
    }

    /**
     * 前往个人信息
     */
    private void onClickUserAvator() {
        BuryStatisticsUtil.onDynamicClick("USERINFO_AVATOR");
        ARouter.getInstance().build("/longfor/userCenter/UserInformationActivity")
                .navigation();
    }

    @Override
    protected void initData() {
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/longfor/userCenter/SettingsActivity")
                        .navigation();
            }
        });
        mUserInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUserAvator();
            }
        });
        // Requests the info for the account in the token bean. A success with a null bean and any
        // failure both leave the card as the layout draws it.
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userInfoBean) {
                if (userInfoBean != null) {
                    fillUserInfoLayout(userInfoBean);
                }
            }

            @Override
            public void obtainFailure(String msg) {
            }
        });
    }

    /**
     * Assigned by the static block when the class loads, so both are set before any instance's
     * onCreate or onDestroy builds a join point from them.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    private static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("UserCenterActivity.java", UserCenterActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "com.calsalia.ecloud.usercenter.UserCenterActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 48);
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "com.calsalia.ecloud.usercenter.UserCenterActivity", "", "", "", "void"), 173);
    }

    @Override
    protected void onDestroy() {
        // Same aspect hook as in onCreate. The aspect runs first, then the base teardown, then
        // EventBus unregistration.
        JoinPoint joinPoint = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @SuppressLint("SetTextI18n")
    private void fillUserInfoLayout(UserInfoBean userInfoBean) {
        String name = userInfoBean.getName();
        // A null or empty name shows the placeholder "-- --" instead.
        if (!TextUtils.isEmpty(name)) {
            mUserNameTv.setText(name);
        } else {
            mUserNameTv.setText("-- --");
        }
        String sex = userInfoBean.getSex();
        // Only the exact string "1" selects the boy icon; null, empty or any other value, such as
        // "0" or "2", gets the other icon.
        if (!TextUtils.isEmpty(sex) && sex.equals("1")) {
            mUserSexImg.setImageResource(R.mipmap.lx_user_sex_boy);
        } else {
            mUserSexImg.setImageResource(R.mipmap.lx_user_sex_gril);
        }
        String dept = userInfoBean.getDept();
        String job = userInfoBean.getJob();
        // With both parts present, dept "Sales" and job "Lead" give "Sales | Lead". Otherwise the
        // two are joined with no separator and nulls become empty, so "Sales" with a null job
        // shows "Sales", and two nulls show an empty line.
        if (!TextUtils.isEmpty(dept) && !TextUtils.isEmpty(job)) {
            mUserDepartmentPosition.setText(dept + " | " + job);
        } else {
            mUserDepartmentPosition.setText((dept == null ? "" : dept) + (job == null ? "" : job));
        }
        // Both event handlers make this same call with 18, so every avatar update draws the avatar
        // the same way.
        HeaderImageUtil.setSingleHeaderImage(mUserLogo, 18, userInfoBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdateUserIcon event) {
        // Handles an avatar change by fetching the user info again and redrawing only the avatar.
        // Name, sex and department keep their current text.
        UserInfoManager.getUserInfo(UserInfoManager.getTokenBean().getLxAccount(), new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userInfoBean) {
                HeaderImageUtil.setSingleHeaderImage(mUserLogo, 18, userInfoBean);
            }

            @Override
            public void obtainFailure(String msg) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdateEvent(UserInfoBean userInfoBean) {
        // Handles a UserInfoBean posted on the bus and repaints the avatar and the whole card from
        // it on the main thread.
        HeaderImageUtil.setSingleHeaderImage(mUserLogo, 18,
                userInfoBean);
        fillUserInfoLayout(userInfoBean);
    }
}

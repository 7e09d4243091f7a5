/*
 * Settings screen that sends each row tap to another screen, a web page, a contact refresh or a
 * logout prompt. During setup it asks the server for version info. It keeps four fields of the
 * reply and uses the reply's update flag to show or hide a red dot, and both are later handed to
 * the about screen. A contact refresh shows a blocking progress dialog, which is closed when the
 * event bus delivers the refresh-end contact event or when the activity is destroyed. The activity
 * registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.calsalia.ecloud.usercenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.login.LoginManager;
import com.calsalia.ecloud.update.data.api.VersionNetService;
import com.calsalia.ecloud.update.data.bean.VersionInfoBean;
import com.calsalia.ecloud.utils.NetworkUtil;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.business.apiconfiguration.ApiGetUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.module.contact.ComponentContactService;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;
import com.calsalia.modulebase.widgets.reddot.MagicRedDotView;
import com.luojilab.component.componentlib.router.Router;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Other screens open this one by building this exact path with ARouter, so the string must match
 * theirs.
 */
@Route(path = "/longfor/userCenter/SettingsActivity")
public class SettingsActivity extends BaseMvpActivity implements View.OnClickListener {

    private CustomItemView mMsgRemindingLayout;
    private CustomItemView mRefreshContactLayout;
    private CustomItemView mCommonSettingLayout;
    private CustomItemView mCommonSettingGuide;
    private CustomItemView mFeedBackLayout;
    private CustomItemView mSafeSetLayout;
    private RelativeLayout mAboutUsLayout;
    private TextView mLogoutBtn;
    private MagicRedDotView mTipsView;
    /**
     * Null until a contact refresh is started here; the refresh-end event or onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * These four stay null until checkVersion succeeds; tapping the about row before that passes
     * null extras.
     */
    private String downloadUrl;
    private String installType;
    private String versionNum;
    private String versionInfo;

    /**
     * Extra key for the update flag sent to the about screen; it carries the same value as the
     * "key_need_update" extra.
     */
    private static final String KEY_UPDATE = "key_update";

    private static final int APP_EXIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so onContactEvent() receives the contact-refresh end event; onDestroy unregisters to
        // keep the bus from holding a destroyed activity.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the window goes away, which avoids
        // Android's leaked-window error; the null check covers the case where no refresh was
        // started.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * MAIN thread mode makes the dismissal run on the UI thread, whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactEvent(EventContact event) {
        // Events without a type are dropped; only the organization-refresh end type acts, and
        // every other type falls through to default.
        if (event == null || event.getType() == null) {
            return;
        }
        switch (event.getType()) {
            case "event_contact_refresh_organization_end":
                // The field is null if no refresh began on this screen. It is not cleared after
                // dismissal, so a later end event dismisses the same dialog again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * No presenter is created for this screen.
     */
    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        AppBar appBarLayout = (AppBar) findViewById(R.id.title_bar);
        appBarLayout.setTvTitleResource(getString(R.string.txt_settings));
        appBarLayout.setIvBackResource(R.mipmap.base_bar_back);
        appBarLayout.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each id must exist in activity_settings: findViewById returns null for a missing id, and
        // initData would then fail when it sets the listener.
        mMsgRemindingLayout = (CustomItemView) findViewById(R.id.layout_message_reminding);
        mCommonSettingLayout = (CustomItemView) findViewById(R.id.layout_common_setting);
        mCommonSettingGuide = (CustomItemView) findViewById(R.id.layout_common_setting_guide);
        mRefreshContactLayout = (CustomItemView) findViewById(R.id.layout_refresh_contact);
        mAboutUsLayout = (RelativeLayout) findViewById(R.id.layout_about_us);
        mFeedBackLayout = (CustomItemView) findViewById(R.id.layout_feed_back);
        mSafeSetLayout = (CustomItemView) findViewById(R.id.layout_safe_set);
        mLogoutBtn = (TextView) findViewById(R.id.btn_logout);
        mTipsView = (MagicRedDotView) findViewById(R.id.iv_tips);
    }


    @Override
    protected void initData() {
        // Every row shares this activity as its listener, and onClick tells them apart by view id;
        // this needs the views that initView assigned.
        mMsgRemindingLayout.setOnClickListener(this);
        mCommonSettingLayout.setOnClickListener(this);
        mRefreshContactLayout.setOnClickListener(this);
        mAboutUsLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mCommonSettingGuide.setOnClickListener(this);
        mSafeSetLayout.setOnClickListener(this);

        checkVersion();
    }

    /**
     * Builds the version service through RepositoryManager and sends the request. Only onSuccess
     * is overridden, so on failure the four fields and the dot's visibility stay as they were.
     */
    private void checkVersion() {
        RepositoryManager repositoryManager = RepositoryManager.getInstance();
        repositoryManager.httpRequest(repositoryManager.obtainRetrofitService(VersionNetService.class).getServerVersionInfo(), new DefaultSubscriber<HttpResponseBody<VersionInfoBean>>(true) {
            @Override
            public void onSuccess(HttpResponseBody<VersionInfoBean> httpResponseBody) {
                // Each line reads getData().getVersionInfo() again, so the reply must carry both a
                // non-null data object and a non-null version info.
                versionNum = httpResponseBody.getData().getVersionInfo().getVersionNum();
                downloadUrl = httpResponseBody.getData().getVersionInfo().getDownloadPath();
                installType = httpResponseBody.getData().getVersionInfo().getInstallType();
                versionInfo = httpResponseBody.getData().getVersionInfo().getVersionDescribe();
                boolean needUpdate = httpResponseBody.getData().isNeedUpdate();
                // The dot's visibility is the only record of needUpdate; onClick reads it back
                // when opening the about screen.
                if (needUpdate) {
                    showTipsPoint();
                } else {
                    hideTipsPoint();
                }
            }
        }, this);
    }

    private void showTipsPoint() {
        mTipsView.setVisibility(View.VISIBLE);
    }

    private void hideTipsPoint() {
        // GONE also frees the dot's layout space, unlike INVISIBLE.
        mTipsView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }


    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.layout_message_reminding:
                ARouter.getInstance().build("/longfor/userCenter/MsgRemindSettingActivity").navigation();
                break;
            case R.id.layout_common_setting:
                ARouter.getInstance().build("/longfor/userCenter/CommonSettingActivity").navigation();
                break;
            case R.id.layout_common_setting_guide:
                // Records the click statistic under "function_guide" first, then opens the guide
                // URL that ApiGetUtil supplies.
                BuryStatisticsUtil.onDynamicClick("function_guide");
                SchemeUtil.openCommonURI(this, ApiGetUtil.getGuideUrl(), true);
                break;
            case R.id.layout_refresh_contact:
                refreshContact();
                break;
            case R.id.layout_about_us:
                // The dot's visibility is sent as both update extras. For example, if needUpdate
                // was true, the dot is VISIBLE and both KEY_UPDATE and "key_need_update" carry
                // true.
                ARouter.getInstance().build("/longfor/userCenter/AboutUsActivity")
                        .withBoolean(KEY_UPDATE, mTipsView.getVisibility() == View.VISIBLE)
                        .withString("key_version_name", versionNum)
                        .withString("key_download_url", downloadUrl)
                        .withString("key_version_info", versionInfo)
                        .withString("key_install_type", installType)
                        .withBoolean("key_need_update", mTipsView.getVisibility() == View.VISIBLE ? true : false).navigation();
                break;
            case R.id.layout_feed_back:
                // The feedback URL is read from the configuration manager at tap time, so a
                // changed configuration takes effect on the next tap.
                SchemeUtil.openCommonURI(this, ApiConfigurationManager.getInstance().getConfigurations().getFeedbackApi(), "", "1", false);
                break;
            case R.id.btn_logout:
                exit();
                break;
            case R.id.layout_safe_set:
                ARouter.getInstance().build("/longfor/userCenter/SettingsSafeActivity").navigation();
                break;
        }
    }


    /**
     * Asks before logging out. The first button only closes the dialog; the second closes it and
     * calls LoginManager's logout.
     */
    private void exit() {
        final NormalDialog normalDialog = new NormalDialog(SettingsActivity.this);
        normalDialog.title(getResources().getString(R.string.exit));
        normalDialog.content(getResources().getString(R.string.exit_hint));
        normalDialog.isTitleShow(true).cornerRadius(10).contentGravity(Gravity.CENTER).show();

        // Listeners are attached after show(). A tap is handled on the main thread only after this
        // method returns, so no click is missed.
        normalDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
            }
        }, new OnBtnClickL() {

            @SuppressLint("CheckResult")
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
                LoginManager.instance().logout();
            }
        });

    }

    /**
     * Chooses a mobile-data warning when the network type is "mobile" and the plain prompt
     * otherwise. Confirming looks up ComponentContactService in Router under its simple class name
     * and, if one is found, shows the progress dialog and starts the contact service.
     */
    private void refreshContact() {
        final NormalDialog normalDialog = new NormalDialog(SettingsActivity.this);
        if (NetworkUtil.getNetworkType().equals("mobile")) {
            normalDialog.content(getResources().getString(R.string.confirm_refresh_contact_not_wifi));
        } else {
            normalDialog.content(getResources().getString(R.string.confirm_refresh_contact));
        }
        normalDialog.isTitleShow(false).cornerRadius(10).contentGravity(Gravity.CENTER).show();

        normalDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
                Router router = Router.getInstance();
                // If no service is registered under that name, confirming only closes the prompt
                // and no progress dialog appears.
                if (router.getService(ComponentContactService.class.getSimpleName()) != null) {
                    ComponentContactService componentContactService = (ComponentContactService) router.getService(ComponentContactService.class.getSimpleName());
                    if (componentContactService != null) {
                        // The last argument false makes the dialog non-cancelable, so only
                        // onContactEvent or onDestroy can close it.
                        progressDialog = ProgressDialog.show(SettingsActivity.this, null,
                                getResources().getString(R.string.refreshing_contact), false, false);
                        componentContactService.startContactIntentService(SettingsActivity.this, true);
                    }
                }
            }
        });

    }

}

/*
 * About screen. It shows the installed version name and, when the launching Intent says an update
 * exists, a tips view. Tapping the update row lazily creates one VersionDialog, whose update
 * button either opens the download URL through InstallUtils.browserInstall or routes to
 * VersionUpdateActivity, depending on the install type extra. The history row opens a configured
 * app-detail URL, or a constant fallback when that URL is empty. onDestroy passes a prebuilt
 * AspectJ join point to AppAspect before calling super, then cancels the dialog.
 */
package com.calsalia.ecloud.usercenter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.ecloud.update.mvp.ui.VersionUpdateActivity;
import com.calsalia.ecloud.utils.InstallUtils;
import com.calsalia.modulebase.business.apiconfiguration.ApiConfigurationManager;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;
import com.calsalia.version.VersionDialog;
import com.trello.rxlifecycle2.LifecycleTransformer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/longfor/userCenter/AboutUsActivity")
public class AboutUsActivity extends BaseMvpActivity implements View.OnClickListener {

    private TextView mTipsView;
    private View mUpdateLayout;
    private TextView mVersionNameView;
    private CustomItemView mVersionHistoryLayout;
    private VersionDialog mVersionTipsDialog;
    /**
     * These four values come from the launching Intent in initData and are read later by
     * createVersionDialog and toUpdateActivity.
     */
    private String versionNum;
    private String versionInfo;
    private String downloadUrl;
    private String installType;

    @Override
    protected void initView() {
        AppBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTvTitleResource(getString(R.string.txt_about_us));
        titleBar.setIvBackResource(R.mipmap.base_bar_back);
        titleBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTipsView = (TextView) findViewById(R.id.tv_tips);
        mUpdateLayout = findViewById(R.id.layout_version_update);
        mVersionNameView = (TextView) findViewById(R.id.app_version_code);
        mVersionHistoryLayout = (CustomItemView) findViewById(R.id.layout_version_history_record);

        // Long-pressing the logo shows fixed build and commit strings in a toast. Returning false
        // leaves the event unconsumed.
        findViewById(R.id.iv_about_us_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils.showShort("buildVersion：" + "19032103" + "\n" + "commitID：" + "6df2a840");
                return false;
            }

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
        // Defaults to false when the extra is absent, which hides the tips view.
        Boolean needUpdate = getIntent().getBooleanExtra(VersionUpdateActivity.KEY_NEED_UPDATE, false);
        versionInfo = getIntent().getStringExtra(VersionUpdateActivity.KEY_VERSION_INFO);
        installType = getIntent().getStringExtra(VersionUpdateActivity.KEY_INSTALL_TYPE);
        downloadUrl = getIntent().getStringExtra(VersionUpdateActivity.KEY_DOWNLOAD_URL);
        mTipsView.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
        // Joins the prefix string with the package's version name. If getAppVersionName returns
        // null, String.format prints "null".
        String versionName = String.format("%s%s", getString(R.string.txt_V), getAppVersionName());
        mVersionNameView.setText(versionName);
        versionNum = getIntent().getStringExtra(VersionUpdateActivity.KEY_VERSION_NAME);
        mUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips view's visibility is the only record of the need-update flag, so this
                // branch follows whatever initData set.
                if (mTipsView.getVisibility() == View.VISIBLE) {
                    // The dialog is created on the first tap and reused afterwards, so it keeps
                    // the version values read in initData.
                    if (mVersionTipsDialog == null) {
                        mVersionTipsDialog = createVersionDialog();
                    }
                    mVersionTipsDialog.show();
                } else {
                    ToastUtils.showShort(getString(R.string.txt_latest_version_tips));
                }
            }
        });
        mVersionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appdetailApi = ApiConfigurationManager.getInstance().getConfigurations().getAppdetailApi();
                // An empty configured URL falls back to APIConstantNet.app_version; otherwise the
                // configured URL is opened.
                if(appdetailApi.isEmpty()) {
                    SchemeUtil.openCommonURI(AboutUsActivity.this, APIConstantNet.app_version, "", "1", false);
                }else{
                    SchemeUtil.openCommonURI(AboutUsActivity.this, appdetailApi, "", "1", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 创建版本更新提示弹窗
     */
    private VersionDialog createVersionDialog() {
        VersionDialog mVersionDialog = new VersionDialog.Builder(this)
                .cancelable(true)
                .versionNum(versionNum)
                .versionInfo(versionInfo)
                .refuseBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVersionTipsDialog.cancel();

                    }
                })
                .updateBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" opens the download URL through InstallUtils.browserInstall, and "2"
                        // routes to the in-app updater. Any other value makes the button do
                        // nothing.
                        if (installType.equals("1")) {
                            InstallUtils.browserInstall(AboutUsActivity.this, downloadUrl);
                        } else if (installType.equals("2")) {
                            toUpdateActivity();
                        }

                    }
                })
                .build();

        return mVersionDialog;
    }


    /**
     * 跳转应用内升级界面
     */
    private void toUpdateActivity() {
        // Without a URL the tap does nothing, so the updater screen is never opened in a state
        // where its button would be disabled.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // The path matches VersionUpdateActivity's Route. Only the download URL is passed, so the
        // other keys that screen reads are absent.
        ARouter.getInstance().build("/longfor/update/VersionUpdate")
                .withString(VersionUpdateActivity.KEY_DOWNLOAD_URL, downloadUrl)
                .navigation();
    }

    /**
     * 获取versionName
     */
    private String getAppVersionName() {
        // Returns null when the package manager cannot find this package, and the caller formats
        // that null into the label.
        String versionName = null;
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Static join-point description for onDestroy, filled in by the static initializer below and
     * reused on every destroy.
     */
    private static JoinPoint.StaticPart ON_DESTROY_JOIN_POINT = null;

    @Override
    protected void onDestroy() {
        // Wraps this onDestroy execution as a join point and lets AppAspect run its hook before
        // the activity's own teardown.
        JoinPoint joinPoint = Factory.makeJP(ON_DESTROY_JOIN_POINT, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        super.onDestroy();
        // Cancels the dialog so a showing window is not left attached to the destroyed activity.
        // The field is then cleared.
        if (mVersionTipsDialog != null) {
            mVersionTipsDialog.cancel();
        }
        mVersionTipsDialog = null;
    }

    static {
        Factory factory = new Factory("AboutUsActivity.java", AboutUsActivity.class);
        // Describes onDestroy as a method-execution join point. Modifier "4" is
        // java.lang.reflect's PROTECTED bit, matching the method's declaration.
        ON_DESTROY_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "com.calsalia.ecloud.usercenter.AboutUsActivity", "", "", "", "void"), 170);
    }

    @Override
    @NonNull
    public LifecycleTransformer bindUntilEvent(@NonNull Object event) {
        return null;
    }
}

/*
 * Screen that downloads an APK from a URL given as an Intent extra and installs it. The button's
 * text shows download progress as a percentage. While a download runs, changeDownloadingStatus
 * hides the title-bar back icon and disables the button, and onKeyDown swallows the hardware back
 * key. A failure or a finished download re-enables both, and a finished download then hands the
 * file to VersionManager.install.
 */
package com.calsalia.ecloud.update.mvp.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.version.VersionManager;
import com.calsalia.version.http.FileCallBack;

import java.io.File;

import okhttp3.Call;

@Route(
        path = "/longfor/update/VersionUpdate"
)
public class VersionUpdateActivity extends BaseMvpActivity {

    /**
     * Intent extra keys. AboutUsActivity also reads these same keys from its own Intent.
     */
    public static final String KEY_NEED_UPDATE = "key_need_update";
    public static final String KEY_INSTALL_TYPE = "key_install_type";
    public static final String KEY_DOWNLOAD_URL = "key_download_url";
    public static final String KEY_VERSION_NAME = "key_version_name";
    public static final String KEY_VERSION_INFO = "key_version_info";

    private AppBar titleBar;
    private Button mDownloadBtn;
    private String downloadUrl;

    /**
     * True from the button click until the download reports an error or a response, and read by
     * onKeyDown to block back navigation.
     */
    private boolean isDownloading;

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTvTitleResource("版本更新");
        titleBar.setIvBackResource(R.mipmap.base_bar_back);
        titleBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownloadBtn = (Button) findViewById(R.id.btn_update);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
        downloadUrl = getIntent().getStringExtra(KEY_DOWNLOAD_URL);
        String versionInfo = getIntent().getStringExtra(KEY_VERSION_INFO);
        // With no URL, the button is disabled and relabelled before the click listener is
        // attached, so a click cannot start a download.
        if (TextUtils.isEmpty(downloadUrl)) {
            mDownloadBtn.setEnabled(false);
            mDownloadBtn.setText("下载失败");
            LogUtil.e("download url is empty.");
        }
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the UI before the download starts, so a second tap or a back press cannot
                // interrupt it.
                changeDownloadingStatus(true);
                // The file is written to FileHelper.ecloud_root as "ecloud.apk", and the resulting
                // File reaches onResponse.
                VersionManager.downloadLatestVersion(downloadUrl, new FileCallBack(FileHelper.ecloud_root, "ecloud.apk") {

                    // Last whole percentage shown. It lives in the anonymous callback, so each
                    // click starts again from 0.
                    private int currentProgress = 0;

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        changeDownloadingStatus(false);
                        ToastUtils.showShort("网络异常，稍后再试");
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        LogUtil.d("Response");
                        changeDownloadingStatus(false);
                        VersionManager.install(VersionUpdateActivity.this, response);
                    }

                    @Override
                    public void inProgress(final float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The int is compared against the float, so updates are skipped only when
                        // temp is a whole number equal to the stored value. For example, progress
                        // 0.256 gives temp 25.6, which is stored as 25; a later 0.256 still
                        // differs (25 vs 25.6) and posts again.
                        float temp = progress * 100;
                        if (currentProgress != temp) {
                            currentProgress = (int) temp;
                            LogUtil.d("total : " + total + " progress : " + progress);

                            // 切换到UI线程更新进度
                            VersionUpdateActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                @SuppressLint("SetTextI18n")
                                public void run() {
                                    // The Runnable reads currentProgress when it runs, not when it
                                    // was posted, so it can show a newer value than the one that
                                    // triggered it.
                                    mDownloadBtn.setText(getString(R.string.txt_downloaded) + currentProgress + getString(R.string.percent));
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.version_update_layout;
    }

    private void changeDownloadingStatus(boolean isDownLoading) {
        isDownloading = isDownLoading;
        if (isDownLoading) {
            titleBar.hiddenIvBack();
            mDownloadBtn.setEnabled(false);
        } else {
            titleBar.showIvBack();
            mDownloadBtn.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a download runs, the back key is reported as handled and the activity stays open.
        // All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDownloading) {
            LogUtil.d("按下了back键   onKeyDown()");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Shows details of a newer app version passed in the launching intent and lets the user start its
 * download. onCreate reads the AppVersionInfo extra; if it is absent or has no download URL, the
 * screen keeps its layout defaults and the button is never given a listener. Otherwise the version
 * name and release note fill the text views, and the button's enabled state follows
 * UpdateService.downloadStatus.
 */
package cn.rongcloud.rce.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.update.UpdateService;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    private Button updateBtn;
    private AppVersionInfo versionInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_version_update);

        TextView hasNewVersion = (TextView) findViewById(R.id.has_new_version);
        updateBtn = (Button) findViewById(R.id.rce_update_button);
        TextView updateIntr = (TextView) findViewById(R.id.rce_update_introduction);
        TextView releaseNote = (TextView) findViewById(R.id.rce_release_note);

        Intent intent = getIntent();
        // The key must match the one the launching code uses to put the serialized version info
        // into the intent.
        versionInfo = (AppVersionInfo) intent.getSerializableExtra("app_download_version_info");
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getDownloadUrl())) {
            return;
        }

        hasNewVersion.setText(String.format(getString(R.string.has_new_version), versionInfo.getVersionName()));
        updateIntr.setText(String.format(getString(R.string.rce_update_introduction), versionInfo.getVersionName()));
        releaseNote.setText(versionInfo.getReleaseNote());

        updateBtn.setOnClickListener(this);
        // Reads UpdateService.downloadStatus once at creation; the button state is not refreshed
        // from it afterwards.
        updateBtn.setEnabled(UpdateService.downloadStatus);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        actionBar.setOptionVisible(View.GONE);
        actionBar.setTitle(R.string.rce_version_update);
    }

    @Override
    public void onClick(View v) {
        //线上直接启动下载
        updateBtn.setEnabled(false);
        // The button is disabled first so a second tap cannot build another download. versionInfo
        // is non-null here, because this listener is only set after the null and empty-URL check
        // in onCreate.
        Toast.makeText(this, R.string.downloading_apk, Toast.LENGTH_SHORT).show();
        UpdateService.Builder.create(versionInfo.getDownloadUrl()).build(this);
    }

}

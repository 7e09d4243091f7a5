/*
 * Runs the settings screen of the Me section, where each row opens a sub-screen or a confirmation
 * dialog and all row clicks go through one onClick that switches on the view id. onCreate wires
 * the rows and fills the language row's detail from the app locale, falling back to the system
 * locale. Each onResume asks CompanyTask for the current staff member's companies. When there are
 * two or more, it reveals the main-company row, which starts MainCompanyActivity for a result; a
 * RESULT_OK reply refreshes that row from the cached staff info. Confirming the clear-cache dialog
 * deletes the webview and cache folders under the app's data directory.
 */
package cn.rongcloud.rce.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.CompanyTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lock.manager.LockManager;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.setting.SecuritySettingActivity;
import cn.rongcloud.rce.ui.widget.ListItemTextView;
import cn.rongcloud.rce.ui.widget.PromptDialog;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.LangUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for MainCompanyActivity; onActivityResult refreshes the main-company row only
     * when this code comes back together with RESULT_OK.
     */
    private static final int REQUEST_MAIN_COMPANY = 0;
    private ListItemTextView mSecuritySettingItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_setting);
        initView();
    }

    /**
     * Makes this activity the click listener of every settings row. The language row's detail text
     * is computed once here and is not recomputed in onResume.
     */
    public void initView() {
        findViewById(R.id.liv_setting_password).setOnClickListener(this);
        mSecuritySettingItem = (ListItemTextView) findViewById(R.id.liv_setting_security);

        findViewById(R.id.liv_setting_notification).setOnClickListener(this);
        findViewById(R.id.liv_setting_clear_cache).setOnClickListener(this);

        findViewById(R.id.liv_setting_security).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        ListItemTextView languageSetting = (ListItemTextView) findViewById(R.id.liv_setting_language);
        String languageStr = getLanguageStr();
        languageSetting.setDetail(languageStr);
        languageSetting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the company list is fetched again each time the screen returns
        // to the foreground, for example after MainCompanyActivity closes.
        final StaffInfo staffInfo = CacheTask.getInstance().getMyStaffInfo();
        // Only staff-type users get the company query; for other user types the main-company row
        // and divider keep their layout state.
        if (staffInfo.getUserType() == UserType.STAFF){
            CompanyTask.getInstance().getStaffCompanyInfos(staffInfo.getUserId(), new SimpleResultCallback<List<CompanyInfo>>() {
                @Override
                public void onSuccessOnUiThread(List<CompanyInfo> companyInfos) {
                    // The callback delivers on the UI thread, so views are touched directly. A
                    // null list or one with a single company shows nothing.
                    if (isMultipleCompany(companyInfos)){
                        findViewById(R.id.main_company_divider).setVisibility(View.VISIBLE);
                        setMainCompany(staffInfo);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_MAIN_COMPANY){
            setMainCompany(CacheTask.getInstance().getMyStaffInfo());
        }
    }

    /**
     * Gives true only for a non-null list with at least two entries; a null list or one of size 0
     * or 1 gives false.
     */
    private boolean isMultipleCompany(List<CompanyInfo> companyInfos){
        return companyInfos != null && companyInfos.size() > 1;
    }

    /**
     * An explicit app locale of China or US wins. Otherwise the system language decides, and any
     * system language other than Chinese maps to the English label: a French system locale with no
     * app locale gives rce_locale_en.
     */
    private String getLanguageStr() {
        LangUtils.RCLocale appLocale = RongConfigurationManager.getInstance().getAppLocale(this);
        Locale systemLocale = RongConfigurationManager.getInstance().getSystemLocale();
        if (appLocale == LangUtils.RCLocale.LOCALE_CHINA) {
            return getString(R.string.rce_locale_zh);
        } else if (appLocale == LangUtils.RCLocale.LOCALE_US) {
            return getString(R.string.rce_locale_en);
        } else if (systemLocale.getLanguage().equals(Locale.CHINESE.getLanguage())){
            return getString(R.string.rce_locale_zh);
        } else {
            return getString(R.string.rce_locale_en);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.liv_setting_password) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        } else if (v.getId() == R.id.liv_setting_security) {
            startActivity(new Intent(this, SecuritySettingActivity.class));
        } else if (v.getId() == R.id.liv_setting_notification) {
            startActivity(new Intent(this, SetNotificationActivity.class));
        } else if (v.getId() == R.id.liv_setting_language) {
            startActivity(new Intent(this, SetLanguageActivity.class));
        } else if (v.getId() == R.id.liv_setting_clear_cache) {
            PromptDialog dialog = PromptDialog.newInstance(SettingActivity.this, "", getString(R.string.rce_clear_cache_prompt), getString(R.string.rce_confirm));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Both paths are built from the parent of getFilesDir(), so they are siblings
                    // of the files directory inside the app's private data folder; the files
                    // directory itself is left alone.
                    String webViewCachePath = SettingActivity.this.getFilesDir().getParent() + "/app_webview";
                    String cachePath = SettingActivity.this.getFilesDir().getParent() + "/cache";
                    trimCache(webViewCachePath);
                    trimCache(cachePath);
                    // trimCache returns nothing, so this toast follows every confirmed clear.
                    Toast.makeText(SettingActivity.this, getString(R.string.rce_clear_cache_success), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_exit) {
            PromptDialog dialog = PromptDialog.newInstance(SettingActivity.this, "", getString(R.string.rce_logout_prompt));
            dialog.setPromptButtonClickedListener(new PromptDialog.OnPromptButtonClickedListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // Confirming logout closes this screen and sets the lock manager to UNLOCKED;
                    // nothing else here takes part in signing out.
                    finish();
                    LockManager.getInstance().setLockState(LockManager.UNLOCKED);
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Replaces the default bar with a custom layout whose back button finishes the activity
        // and whose title shows the settings label.
        View v = actionBar.setActionBar(R.layout.rce_actionbar_option_text);

        ImageButton ibtnBack = (ImageButton) v.findViewById(R.id.imgbtn_custom_nav_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_custom_nav_title);
        tvTitle.setText(R.string.rce_me_setting);
    }

    /**
     * 清除缓存文件
     */
    private boolean deleteDir(File file) {
        // Works depth-first: every child is deleted before its directory, because File.delete()
        // fails on a non-empty directory. The first child that cannot be deleted stops the walk
        // and returns false, leaving the remaining entries in place.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                boolean success = deleteDir(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories whose children were all removed; a null file
        // gives false.
        return file != null && file.delete();
    }

    /**
     * Does nothing when the path does not exist or is not a directory. Exceptions during deletion
     * are printed and swallowed, so the dialog callback always goes on to its toast.
     */
    private void trimCache(String path) {
        try {
            File dir = new File(path);
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the main-company row with the name of the company whose id is on the given staff info,
     * read from the local database. The detail width is capped by a dimension resource so long
     * names fit the row.
     */
    private void setMainCompany(StaffInfo staffInfo){
        ListItemTextView mainCompanyItem = (ListItemTextView) findViewById(R.id.liv_setting_main_company);
        mainCompanyItem.setVisibility(View.VISIBLE);
        CompanyInfo mainCompanyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(staffInfo.getCompanyId());
        mainCompanyItem.setDetailMaxWidth(getResources().getDimensionPixelSize(R.dimen.rce_dimen_size_183));
        mainCompanyItem.setDetail(mainCompanyInfo.getName());
        mainCompanyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so onActivityResult can redraw this row once
                // MainCompanyActivity returns RESULT_OK.
                startActivityForResult(new Intent(SettingActivity.this, MainCompanyActivity.class), REQUEST_MAIN_COMPANY);
            }
        });
    }
}

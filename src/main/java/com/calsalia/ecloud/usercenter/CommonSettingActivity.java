/*
 * Settings screen for a message-sync switch and a browser-cache clear action. The switch state is
 * kept in the "sp_name_long_for" preferences under KEY_SYNC_MSG, and both the row and the
 * ToggleButton write it. The cache action confirms through a reused NormalDialog, then recursively
 * deletes the WebView and cache directories under the app's data directory.
 */
package com.calsalia.ecloud.usercenter;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.ecloud.R;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.widgets.AppBar;
import com.calsalia.modulebase.widgets.itemview.CustomItemView;

import java.io.File;

@Route(path = "/longfor/userCenter/CommonSettingActivity")
public class CommonSettingActivity extends BaseMvpActivity implements View.OnClickListener {
    private CustomItemView mChatRecordLayout;//用户搜索聊天记录或文件
    private CustomItemView mBrowserCacheLayout;//清除浏览器缓存
    private RelativeLayout mSyncLayout;//内外网环境信息同步
    private ToggleButton mToggleButton;

    /**
     * Preference key holding the sync switch state; it is read in initData and written by both
     * click paths.
     */
    private static final String KEY_SYNC_MSG = "key_sync_msg";

    private NormalDialog mTipsDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_setting;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        AppBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTvTitleResource(getString(R.string.txt_common_settings));
        titleBar.setIvBackResource(R.mipmap.base_bar_back);
        titleBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mChatRecordLayout = (CustomItemView) findViewById(R.id.layout_see_chat_record);
        mBrowserCacheLayout = (CustomItemView) findViewById(R.id.layout_clear_browser_cache);
        mSyncLayout = (RelativeLayout) findViewById(R.id.layout_sync_msg);
        mToggleButton = (ToggleButton) findViewById(R.id.tb_setting_phone_shake);
        mChatRecordLayout.setOnClickListener(this);
        mBrowserCacheLayout.setOnClickListener(this);
        mSyncLayout.setOnClickListener(this);
        mToggleButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Defaults to false when nothing has been stored yet, so the switch starts unchecked.
        boolean isOn = SPUtil.getInstance("sp_name_long_for").getBoolean(KEY_SYNC_MSG, false);
        mToggleButton.setChecked(isOn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_see_chat_record:
                break;
            case R.id.layout_clear_browser_cache:
                showClearTipsDialog();
                break;
            case R.id.layout_sync_msg:
                // Tapping the row stores the negated state and then flips the toggle, so stored
                // and shown values stay equal. For example, an unchecked toggle stores true and
                // then becomes checked.
                SPUtil.getInstance("sp_name_long_for").put(KEY_SYNC_MSG, !mToggleButton.isChecked());
                mToggleButton.setChecked(!mToggleButton.isChecked());
                break;
            case R.id.tb_setting_phone_shake:
                // A ToggleButton flips its own state before its click listener runs, so isChecked
                // here is already the new value to store.
                SPUtil.getInstance("sp_name_long_for").put(KEY_SYNC_MSG, mToggleButton.isChecked());
                break;
        }
    }

    /**
     * 展示清除浏览器缓存提示弹窗
     */
    private void showClearTipsDialog() {
        BuryStatisticsUtil.onDynamicClick("CLEAR_CACHE");
        // The dialog is built on the first call and reused afterwards. Its button listeners are
        // reattached on every call.
        if (mTipsDialog == null) {
            mTipsDialog = new NormalDialog(this);
            mTipsDialog.content(getString(R.string.txt_clear_browser_cache_tips));
            mTipsDialog.isTitleShow(false).cornerRadius(10f).contentGravity(Gravity.CENTER).show();
        }
        // The first listener only dismisses. The second dismisses, deletes both cache directories,
        // and shows the success toast.
        mTipsDialog.setOnBtnClickL(new OnBtnClickL() {
                                       @Override
                                       public void onBtnClick() {
                                           mTipsDialog.dismiss();
                                       }
                                   },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        mTipsDialog.dismiss();
                        // getFilesDir().getParent() is the app's private data directory, so these
                        // paths point at its app_webview and cache subfolders.
                        String webViewCacheDir = getFilesDir().getParent() + "/app_webview";
                        String h5CacheDir = getFilesDir().getParent() + "/cache";
                        trimCache(webViewCacheDir);
                        trimCache(h5CacheDir);
                        // The toast is shown whatever trimCache actually deleted, since trimCache
                        // reports nothing back.
                        Toast.makeText(CommonSettingActivity.this, getString(R.string.rce_clear_cache_success), Toast.LENGTH_SHORT).show();
                    }
                });
        mTipsDialog.show();
    }

    /**
     * Ignores paths that are not existing directories. Any exception during deletion is printed
     * and dropped.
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
     * Deletes depth-first: children go before their parent, and the first failed child aborts with
     * false, leaving the rest in place. For example, a folder holding one file deletes the file
     * and then the folder. A plain file skips the loop and is deleted directly.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();
    }
}

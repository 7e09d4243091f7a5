/*
 * Lists the app's historical Android releases and opens release notes for a tapped one. The screen
 * starts with an empty list and asks ThemeTask for the history. The result callback replaces the
 * shared field datas and hands the same list to the adapter, so list positions and click positions
 * line up. If the result is empty, missing or fails, a placeholder view is shown instead.
 */
package cn.rongcloud.rce.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.oa.RceWebViewActivity;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.PromptDialog;

public class AboutActivity extends BaseActivity {
	/**
	 * Update details passed in by the launching screen; may be null, in which case tapping the
	 * version row does nothing.
	 */
	private AppVersionInfo versionInfo;

	/**
	 * Timestamps of the last three taps, oldest first; zeros until three taps have happened, so
	 * the first two taps can never trigger the prompt.
	 */
	private long[] mHints = new long[3];// 初始全部为0

	/**
	 * Debug row and its divider; both are shown or hidden together by reSetDebugLayout.
	 */
	private RelativeLayout debugRelativeLayout;
	private View debugLine;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rce_activity_about);
		debugRelativeLayout = (RelativeLayout) findViewById(R.id.rl_rce_debug);
		debugLine = findViewById(R.id.rce_divider_3);
		View divider1 = findViewById(R.id.rce_divider_1);
		RelativeLayout versionRl = (RelativeLayout) findViewById(R.id.rl_rce_version);

		findViewById(R.id.rl_rce_website).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AboutActivity.this, RceWebViewActivity.class);
				intent.putExtra(Const.URL, getResources().getString(R.string.rce_official_website));
				intent.putExtra(Const.ABOUT, true);
				startActivity(intent);
			}
		});
		//添加版本展示（历史版本信息）
		findViewById(R.id.rce_version_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, HistoryVersionInfoActivity.class));
			}
		});

		// The version row stays hidden unless the caller supplies a non-empty download URL; the
		// URL itself is only used as this on/off switch.
		String downloadUrl = getIntent().getStringExtra("app_download_url");
		versionInfo = (AppVersionInfo)getIntent().getSerializableExtra("app_download_version_info");
		if (!TextUtils.isEmpty(downloadUrl)) {
			versionRl.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			versionRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (versionInfo != null) {
						Intent intent = new Intent(AboutActivity.this, VersionUpdateActivity.class);
						intent.putExtra("app_download_version_info", versionInfo);
						startActivity(intent);
					}
				}
			});
		}
		// Index 1 of getVersionInfo is the version name; if the package lookup fails it is null
		// and String.format prints "null".
		TextView versionCode = (TextView) findViewById(R.id.tv_version_code);
		versionCode.setText(String.format(getResources().getString(R.string.rce_about_version_info),
				getVersionInfo(this)[1]));

		debugRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, DebugActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read here rather than in onCreate so the debug row matches the cached flag whenever
		// the user comes back from another screen.
		reSetDebugLayout();
	}

	@Override
	public void onCreateActionBar(ActionBar actionBar) {
		actionBar.setOptionVisible(View.GONE);
		actionBar.setTitle(R.string.rce_me_about);
	}

	/*
	* 获取版本号信息.
	*  [0]: 版本号 [1]: 版本名称
	*  @param context:用户上下文.
	*/
	@SuppressWarnings("SameParameterValue")
	private String[] getVersionInfo(Context context) {
		// Slot 0 is versionCode as a string, slot 1 is versionName; both stay null if the package
		// lookup throws.
		String[] arr = new String[2];
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			arr[0] = String.valueOf(pi.versionCode);
			arr[1] = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return arr;
	}

	public void convertToDebug(View view) {
		// Shifts the window one slot left (slot 1 to 0, slot 2 to 1) so the newest tap always
		// lands in the last slot.
		System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);//依次向前移动复制数组数据 （1-0,2-1）
		mHints[mHints.length - 1] = SystemClock.uptimeMillis();//取到最后一位设置了系统当前时
		// Three taps fit within 500 ms when newest minus oldest is at most 500, e.g. taps at 1000,
		// 1200, 1400 give 1400 - 1000 = 400. The prompt is skipped once debug mode is already on.
		if (SystemClock.uptimeMillis() - mHints[0] <= 500&&!CacheTask.getInstance().isDebugMode()) {
			PromptDialog.newInstance(this, "", getResources().getString
					(R.string.rce_about_opening_debug))
					.setPromptButtonClickedListener(
							new PromptDialog.OnPromptButtonClickedListener() {
								@Override
								public void onPositiveButtonClicked() {
									CacheTask.getInstance().cacheDebugMode(true);
									Toast.makeText(AboutActivity.this,
											R.string.rce_about_opened_debug, Toast.LENGTH_LONG).show();
									reSetDebugLayout();
								}

								@Override
								public void onNegativeButtonClicked() {
								}
							}).show();
		}
	}
	/**
	 * Reads the cached debug flag each call, so it is used both on resume and right after the user
	 * confirms the prompt.
	 */
	private void reSetDebugLayout() {
		if(CacheTask.getInstance().isDebugMode()){
			debugRelativeLayout.setVisibility(View.VISIBLE);
			debugLine.setVisibility(View.VISIBLE);
		}else {
			debugRelativeLayout.setVisibility(View.GONE);
			debugLine.setVisibility(View.GONE);
		}
	}
}

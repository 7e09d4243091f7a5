/*
 * Base for the app's screens: it finishes itself at once when a stored invalid-user flag is set;
 * otherwise it registers on the shared activity stack and restores the login identifiers.
 * initHeader must run after the content view is set, because it wires the title bar views to
 * back(), titleCall() and the overridable call(). Starting a screen records enter animations in
 * AnimationUtil and hands the current root layout to SlidingManager. onPause applies the pending
 * animations, and finish records exit animations and releases that layout. onResume and onStop add
 * and remove getTAG() in ECloudApp.activitys.
 */
package com.calsalia.ecloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.widget.RunningDialog;
import com.calsalia.ecloud.rongcloud.ui.InfoToast;
import com.calsalia.ecloud.utils.AnimationUtil;
import com.calsalia.ecloud.utils.SlidingManager;

public abstract class BaseActivity extends FragmentActivity {

    protected ImageView backimage;
	protected TextView funTextButton;
	/**
	 * Assigned only on the valid-user path of onCreate, so it stays null when the screen finishes
	 * immediately.
	 */
	private ECloudApp app;

	/**
	 * userid, usercode and companyid mirror the application's login info and are written to the
	 * saved-state bundle so they survive recreation.
	 */
	protected int userid;
	protected String usercode;
	private int companyid;

    /**
     * Set to true by startActivityForResult so that a following startActivity does not register
     * the root layout a second time; startActivity always resets it to false.
     */
    private boolean lastLayoutAdded;
    private TextView downloadTip;
	
	private TextView top_title_tv;
	private Button back_button;
	private ImageButton function_button;
	protected BroadcastReceiver mDatabaseCopyed1;

    /**
     *  进度条
     */
    private RunningDialog runningDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//音量键 作用于音乐流
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The preference file name comes from the packagename string resource, read through the
		// overridden getResources below.
		SharedPreferences prefs = getSharedPreferences(getResources()
				.getString(R.string.packagename),
				Context.MODE_PRIVATE);

		// When the flag is set the activity is neither pushed onto the stack nor given user data,
		// so userid, usercode and companyid keep their defaults.
		if(prefs.getBoolean("invaliduser", false) == true){
			finish();
		}else{
			ActivityManager.getActivityManager().pushActivity(this);
			app = (ECloudApp) getApplicationContext();
			// On a fresh start the IDs come from the app's login info. On recreation they come
			// from the bundle and are copied back, so the app-wide login info matches the saved
			// values again.
			if (savedInstanceState == null) {
				userid = app.getLoginInfo().getUserid();
				usercode = app.getLoginInfo().getUsercode();
				companyid = app.getLoginInfo().getCompanyid();
			} else {
				userid = savedInstanceState.getInt("userid");
				usercode = savedInstanceState.getString("usercode");
				companyid = savedInstanceState.getInt("companyid");

				app.getLoginInfo().setUserid(userid);
				app.getLoginInfo().setUsercode(usercode);
				app.getLoginInfo().setCompanyid(companyid);
			}
		}

        // Created on both paths of the check above, so showProgressDialog works even on a screen
        // that is finishing.
        runningDialog = new RunningDialog(this,"",R.drawable.frameround);
    }
	
	/**
	 * Every call resets the configuration to defaults before returning, so settings such as font
	 * scale are reverted each time resources are fetched, including during onCreate.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putInt("userid", userid);
		outState.putString("usercode", usercode);
		outState.putInt("companyid", companyid);
	}
	
	/**
	 * 标题栏赋值 
	 */
	protected void initHeader(){
		// findViewById returns null for ids missing from the layout; btn_back and backimage are
		// used below before any null check, so every layout using this header must contain them.
		downloadTip = (TextView) findViewById(R.id.top_tip_tv);
		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		back_button = (Button)findViewById(R.id.btn_back);	
		function_button = (ImageButton) findViewById(R.id.function_button);
		funTextButton = (TextView) findViewById(R.id.function_text_button);
		backimage = (ImageView)findViewById(R.id.backimage);
		
		// The plain back button is hidden and the image shown instead; both end in back(), which
		// goes through the overridden finish().
		back_button.setVisibility(View.GONE);
		backimage.setVisibility(View.VISIBLE);
		
		backimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});
		
		if(top_title_tv != null)
		{
    		top_title_tv.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				titleCall();
    			}
    		});
		}
		
		if(back_button != null)
		{
    		back_button.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				back();
    			}
    		});
		}
		
		if(function_button != null)
		{
    		function_button.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				call();
    			}
    		});
		}
		
		if(funTextButton != null)
		{
			funTextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					call();
				}
			});
		}
	
	}
	/**
	 * 设置后退按钮文字 
	 * @param text
	 */
	protected void setBackButtonText(String text){
		// Needs initHeader to have run, since back_button is dereferenced without a check.
		back_button.setText(text);
	}
	
	/**
	 * 隐藏右边的功能键
	 */
	protected void hiddenFunctionButton(){
		if(function_button != null)
			function_button.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 显示右边功能键
	 */
	protected void showFunctionButton(){
		if(function_button != null)
			function_button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏返回按钮
	 */
	protected void hiddenBackButton(){
		if(back_button != null)
			back_button.setVisibility(View.INVISIBLE);
	}
	/**
	 * 点击事件并且finish
	 */
	private void back(){
		// Calls the overridden finish, so the exit slide animation is applied and the sliding
		// layout is released.
		finish();
	}
	/**
	 * 点击事件
	 */
	private void titleCall(){
		
	}
	/**
	 * 右边按钮点击事件
	 */
	protected void call(){
		
	}
	protected void setTopTitle(String title){		
		if(top_title_tv!=null)
			top_title_tv.setText(title);
	}
	protected void setTopTitle(int id){		
		if(top_title_tv!=null)
			top_title_tv.setText(id);
	}
	
	protected void setBackButtonSrc(int resId){
		if(back_button != null)
			back_button.setBackgroundResource(resId);			
	}
	
	/**
	 * 设置功能键的背景
	 * @param resId
	 */
	protected void setTitleRightButtonSrc(int resId){
		if(function_button != null)
			function_button.setImageResource(resId);			
	}
	
	protected void setFunctionText(String text) {
		if(funTextButton != null) {
			// Setting text also makes the text button visible, so a caller does not need a
			// separate show call.
			funTextButton.setVisibility(View.VISIBLE);
			funTextButton.setText(text);
		}
	}
	protected void hiddenFunctionText(){
		if(funTextButton != null)
			funTextButton.setVisibility(View.GONE);
	}
	
	/**
	 * 获取当前activity的标签
	 * @return
	 */
	protected abstract String getTAG();
	
	/**
	 * 启动activity
	 * @param cls 要启动的类
	 */
	protected void starteCloudActivity(Class<?> cls){
		// Goes through the overridden startActivity, so the slide animation and the sliding root
		// layout apply here as well.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	/**
	 * 启动activity
	 * @param cls 要启动的类
	 * @param buldle 传值
	 */
	protected void starteCloudActivity(Class<?> cls, Bundle buldle){
		Intent intent = new Intent(this, cls);
		// The bundle is merged into the intent's extras.
		intent.putExtras(buldle);
		startActivity(intent);
	}
	/**
	 * 显示短时间Toast 
	 * @param msg 信息
	 */
	protected void displayToastShort(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	protected void displayToastLong(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the push in onCreate.
		ActivityManager.getActivityManager().popActivity(this);
	}
	
	@Override
	public void finish() {
		// These exit animations are only recorded here and applied in onPause.
		AnimationUtil.setAnimations(R.anim.in_from_left, R.anim.out_to_right);
		super.finish();
		// The previous screen's root layout may have been shifted during a slide; its translation
		// is reset to 0 so it shows in place, then it is dropped from the manager.
		ViewGroup vLast = SlidingManager.i().getLastRootLayout();
		if(vLast != null)
			ViewCompat.setTranslationX(vLast, 0);
		SlidingManager.i().removeLastRootLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because activitys is a set, two screens returning the same tag share one entry, and the
		// first onStop removes it for both.
		ECloudApp.activitys.add(getTAG());
	}

	@Override
	protected void onPause() {
		// The transition is applied only when both IDs are set; clear() then resets them so each
		// recorded pair is used once.
		if(AnimationUtil.ANIM_IN!=0&&AnimationUtil.ANIM_OUT!=0){
			super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
			AnimationUtil.clear();
		}
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		ECloudApp.activitys.remove(getTAG());
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
		// Recorded after the start call and applied later in onPause.
		AnimationUtil.setAnimations(R.anim.in_from_right, R.anim.out_to_left);
		if(lastLayoutAdded == false){//activity是复用的，需要判断 因为一个activity，只能添加一个侧滑的viewgroup
			String action = intent.getAction();//设置跳转的页面 也可以添加一个开关变量的针对少数特殊页面操作
			// TextUtils.isEmpty covers null, so an explicit Intent(this, cls) with no action
			// registers the layout. An intent with the action android.intent.action.VIEW contains
			// "android." and is skipped. The registered layout is the first child of
			// android.R.id.content, the view set by setContentView.
			if(TextUtils.isEmpty(action) || (action!=null && !action.contains("android.")))
				SlidingManager.i().setLastRootLayout((ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		}
		// Always reset after each call, so the skip applies only to the startActivity that
		// directly follows startActivityForResult.
		lastLayoutAdded = false;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimationUtil.setAnimations(R.anim.in_from_right, R.anim.out_to_left);
		String action = intent.getAction();
		if(TextUtils.isEmpty(action) || (action!=null && !action.contains("android.")))
			SlidingManager.i().setLastRootLayout((ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		// Unlike startActivity, this path registers the layout without checking the flag, then
		// sets it.
		lastLayoutAdded = true;
	}
	
	/**
	 * Result 0 shows the "please wait / downloading contacts" tip and hides the title and function
	 * button, and 1, 2 or 3 restore them. Negative and any other values change nothing. It needs
	 * initHeader first, since these views are used without null checks.
	 */
	protected void ShowCopyTip(int result) {
    	if (result < 0) {
    		return;
    	} else if (result == 1 || result == 3 || result == 2) {
    		downloadTip.setVisibility(View.GONE);
    		top_title_tv.setVisibility(View.VISIBLE);
    		function_button.setVisibility(View.VISIBLE);
    	} else if (result == 0) {
    		downloadTip.setVisibility(View.VISIBLE);
    		downloadTip.setText(getResources().getString(R.string.please_wait)+ "\n"+ getResources().getString(R.string.downloading_contacts));
    		top_title_tv.setVisibility(View.INVISIBLE);
    		function_button.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * 显示等待框
     * @param isCanceled 是否可以取消
     */
    public void showProgressDialog(boolean isCanceled){
        // Nothing happens if the dialog is already showing. The cancelable flag also decides
        // whether the back-key listener is attached, and show() is posted to the UI thread so
        // background threads may call this.
        if(null!=runningDialog&&!runningDialog.isShowing()){
            runningDialog.setCancelable(isCanceled);
            runningDialog.setOnKeyListener(isCanceled ? onKeyListener : null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runningDialog.show();
                }
            });
        }
    }

    /**
     * 隐藏等待框
     */
    private void hideProgressDialog(){
        // Dismissal is also posted to the UI thread; a dialog that is not showing is left alone.
        if(null!=runningDialog&& runningDialog.isShowing()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runningDialog.dismiss();
                }
            });
        }
    }

    public void toastToMessage(int resId) {
        // Shown centred with no offset for the short toast duration.
        InfoToast.makeText(this, getString(resId), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
    }

    public void toastToMessage(String msg) {
        InfoToast.makeText(this, msg, Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
    }


    /**
     * 窗口监听 通过返回键关闭dialog
     */
    private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reacting only to ACTION_DOWN keeps one press from triggering twice. Returning false
            // leaves the dialog's own back handling in place.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                hideProgressDialog();
            }
            return false;
        }
    };
}

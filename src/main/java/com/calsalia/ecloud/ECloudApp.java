/*
 * Application class that keeps a static instance, the shared login info, app-wide flags and the
 * set of visible activity tags. The constructor installs a global RxJava error handler before
 * anything else runs. onCreate does the rest of the setup only in the main process: the login
 * preferences, block detection, the log SDK and IM options.
 */
package com.calsalia.ecloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;

import cn.rongcloud.rce.im.IMOptionUtil;

import com.github.moduth.blockcanary.BlockCanary;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.log.db.LogCountConfig;
import com.calsalia.log.db.LogSystemManager;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.rong.imkit.utils.SystemUtils;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashSet;

@SuppressLint("UseSparseArrays")
public class ECloudApp  extends BaseApplication{

	private static ECloudApp instance;
	/**
	 * Filled and emptied by BaseActivity in onResume and onStop, keyed by each screen's getTAG().
	 */
	public static final HashSet<String> activitys = new HashSet<String>();	
	public static final String LOG_TAG="com.calsalia.ecloud";
	public SharedPreferences spLogin;
	
	public boolean needReloadWebView=false;
	public boolean isReloadWebView=false;
	
	
	public boolean isBack;//图片编辑是否返回过
	
	public String methodName=null;
	public String methodPara=null;
	private LoginInfo loginInfo;
	
	public ECloudApp(){
		// Set in the constructor, so i() returns the instance even before onCreate runs.
		instance = this;
		loginInfo = new LoginInfo();
		setRxJavaErrorHandler();
	}
	
	public static ECloudApp i(){
		return instance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// 只在主进程中初始化
        if (!getApplicationInfo().packageName.equals(SystemUtils.getCurProcessName(this))) {
            return;
        }
		spLogin = getSharedPreferences(Const.LOGIN_INFO_SP, Activity.MODE_PRIVATE);
		spLogin.edit().commit();

		//BlockCanary
		BlockCanary.install(this, new AppBlockCanaryContext()).start();

		initLogSdk();
		IMOptionUtil.imInit(this);

	};
	
	private void initLogSdk() {
		LogCountConfig config = LogCountConfig.builder()
				.addIgnoreCacheType(3)
				.setAppkey("YOUR_LOG_APP_KEY")
				.build();
		LogSystemManager.getInstance().init(this,config);
	}

    public LoginInfo getLoginInfo() {
		return loginInfo;
	}


	/**
	 * Installing a handler stops RxJava from passing undeliverable errors to the thread's uncaught
	 * handler. The wrapper is unwrapped first: an UndeliverableException wrapping a
	 * SocketException is dropped silently. Any type not listed is only logged as a warning.
	 */
	private void setRxJavaErrorHandler() {
		RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) {
				if (e instanceof UndeliverableException) {
					e = e.getCause();
				}
				if ((e instanceof SocketException) || (e instanceof IOException)) {
					return;
				}
				if (e instanceof InterruptedException) {
					return;
				}
				if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
					return;
				}
				if (e instanceof IllegalStateException) {
					return;
				}
				LogUtil.w("ECloudApp", "警告：龙信中的RxJava出现异常" + e);
			}
		});
	}


}

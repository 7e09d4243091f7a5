/*
 * Screen that scans a QR code with the camera and passes the decoded text on. Camera and storage
 * permissions are requested on every onStart. When they are granted, the ZXingView camera and scan
 * line start, and onStop stops the camera again. The view reports through the Delegate callbacks,
 * which lead into handleScanResult. An empty result restarts scanning a limited number of times; a
 * non-empty one beeps, vibrates, closes the screen and hands the text to ScanResultHandler.
 */
package com.calsalia.ecloud.scan;

import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.aspect.AppAspect;
import com.calsalia.modulebase.utils.scan.ScanResultHandler;
import com.calsalia.modulebase.widgets.AppBar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@Route(path = "/modulebase/qrMainActivity")
public class QrMainActivity extends BaseMvpActivity implements LXScan ,
		View.OnClickListener{
	private final String TAG = " Scanner ";
	//扫描视图
	private ZXingView mScanView;
	//当前扫描次数
	private int current_scan_count = 1;
	/**
	 * Upper bound for current_scan_count: starting from 1, at most two empty results trigger a
	 * rescan.
	 */
	private final static  int max_scan_count = 3;

	private final String[] needPermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

	@Override
	protected void initView() {
		AppBar appBar = (AppBar) findViewById(R.id.title_bar);
		appBar.setTvTitleResource(getString(R.string.txt_scan));
		appBar.setIvBackResource(R.mipmap.base_bar_back);
		appBar.setIvBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initData and every later callback use this field without a null check, so it has to be
		// assigned here first.
		mScanView = (ZXingView) findViewById(R.id.qr_scan_view);
		//设置点击事件回调
		findViewById(R.id.qr_scan_cancel).setOnClickListener(this);
		mScanView.setOnClickListener(this);
	}

	protected int getLayoutId() {
		return R.layout.activity_qrcode_scan;
	}

	@Override
	protected void initData() {
		//设置扫描结果回调
		mScanView.setDelegate(this);
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showError() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen after onStop asks for permissions
		// again and restarts the camera that onStop stopped.
		PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
			@Override
			public void onRequestPermissionSuccess() {
				LogUtil.d(TAG,"权限获取成功");
				//获取到需要权限，启动相机进行扫描
				mScanView.startCamera();
				LogUtil.d(TAG,"启动相机");
				//显示扫描框,启动扫描线
				mScanView.startSpotAndShowRect();
				mScanView.setFocusable(true);
				LogUtil.d(TAG,"显示扫描框,启动扫描线");
			}

			// Both denial paths show the same toast and close the screen, because scanning cannot
			// run without the camera.
			@Override
			public void onRequestPermissionFailure(List<String> permissions) {
				//没有获取到权限，则关闭当前界面
				ToastUtils.showShort((String) QrMainActivity.this.getResources().getText(R.string.tip_permission_defined_and_never_ask));
				QrMainActivity.this.finish();
			}

			@Override
			public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
				//没有获取到权限，则关闭当前界面
				ToastUtils.showShort((String) QrMainActivity.this.getResources().getText(R.string.tip_permission_defined_and_never_ask));
				QrMainActivity.this.finish();
			}
		}, new RxPermissions(this), needPermissions);
	}

	@Override
	protected void onStop() {
		// The camera is stopped before the superclass onStop, and onStart starts it again.
		mScanView.stopCamera();
		LogUtil.d(TAG,"停止相机");
		super.onStop();
	}

	private static JoinPoint.StaticPart jointPointOnDestroy;
	static {
		initJoinPoints();
	}
	/**
	 * Runs once, from the static initializer, to build the static join point for the execution of
	 * onDestroy that onDestroy passes to AppAspect.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("QrMainActivity.java", QrMainActivity.class);
		jointPointOnDestroy = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "com.calsalia.ecloud.scan.QrMainActivity", "", "", "", "void"), 106);
	}

	@Override
	protected void onDestroy() {
		// The aspect's before-advice runs ahead of the scan view teardown and the superclass
		// onDestroy.
		JoinPoint joinPoint = Factory.makeJP(jointPointOnDestroy, this, this);
		AppAspect.aspectOf().onActivityOnDestroyBefore( joinPoint);
		mScanView.onDestroy();
		LogUtil.d(TAG,"ScanView 销毁");
		super.onDestroy();
	}

	@Override
	public void onCameraAmbientBrightnessChanged(boolean isDark){
	}

	@Override
	public void onScanQRCodeSuccess(String result){
		LogUtil.d(TAG,"扫描成功");
		handleScanResult(result);
	}

	@Override
	public void onScanQRCodeOpenCameraError(){
		LogUtil.d(TAG,"相机打开失败");
		ToastUtils.showShort("相机打开失败,请检查相机相关权限.");
	}

	/**
	 * Example: the count starts at 1. The first empty result raises it to 2 and restarts spotting,
	 * and the second raises it to 3 and restarts again. A third empty result makes no startSpot
	 * call, so scanning stays stopped.
	 */
	@Override
	public void handleScanResult(String result){
		LogUtil.d(TAG,"处理扫描结果.");
		//如果扫描结果为空，则扫描下一张图像
		if (result.isEmpty()){
			LogUtil.d(TAG,"扫描结果为空.");
			//如果没有超过重试次数则重新扫描
			if(current_scan_count < max_scan_count){
				current_scan_count++;
				mScanView.startSpot();
				LogUtil.d(TAG,"重新扫描");
			}
		}else{
			//播放提示音
			LogUtil.d(TAG,"准备播放扫描成功提示音");
			playBeepAndVibrate();
			//扫描成功，关闭当前界面并处理结果
			finish();
			// finish() does not return from this method, so the result is still handed to
			// ScanResultHandler after the close has been requested.
			ScanResultHandler.instance().handle(result);
		}
	}

	private void playBeepAndVibrate(){
		// create returns null when the sound cannot be prepared, and then playback is skipped.
		// Otherwise the player releases itself when playback completes.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
		if (mp != null) {
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 200 milliseconds; the log line below is written only when a vibrator
			// service exists.
			vibrator.vibrate(200);
			LogUtil.d(TAG,"播放扫描成功提示音");
		}
	}

	@Override
	public void onClick(View v){
		// Only the cancel button closes the screen. Clicks on the scan view also arrive here but
		// match no branch.
		if (v.getId() == R.id.qr_scan_cancel){
			LogUtil.d(TAG,"取消扫描");
			finish();
		}
	}
}

/*
 * Receives callbacks from the WeChat SDK. Each incoming intent, whether from onCreate or
 * onNewIntent, is passed to IWXAPI.handleIntent, which calls onReq for requests from WeChat and
 * onResp with a result. Results are shown as a short toast; requests are only logged.
 */
package com.calsalia.ecloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.ecloud.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseMvpActivity implements IWXAPIEventHandler {
	
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The API is created and registered with the app id from resources before the launch
		// intent is handled; onNewIntent relies on onCreate having set api.
		api = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.weixin_appid), false);
		api.registerApp(getResources().getString(R.string.weixin_appid));
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent instead of the launch
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// 微信请求获取消息
		case 3:
			goToGetMsg();
			break;
		// 微信请求显示消息
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		 // Any error code other than the three handled below keeps the text unknown.
		 String message = "unknown";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			message = "success";
            break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			message = "cancel";
            break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			message = "error";
            break;

		default:
			break;
		}

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
		System.out.println("----------response..."+message);

	}
	
	private void goToGetMsg() {
		System.out.println("goToGetMsg....");
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		System.out.println("goToShowMsg...");
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}
}

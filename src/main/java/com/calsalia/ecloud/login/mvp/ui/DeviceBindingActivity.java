/*
 * SMS device-binding screen, opened by router path with a "scheme" string extra whose URI query
 * carries the phone number, account and authorization id. Tapping the send-code view calls
 * validDeviceCode, which asks the server to send a code and shows a hint on success. Submit sends
 * the typed code with the account and authorId to deviceAdd. If a token comes back, it saves the
 * token and account, then fetches user info and, whatever that returns, logs into IM, posts
 * "event_login_success" and finishes; a response without data posts "event_login_fail".
 * LoginActivity subscribes to both events and dismisses its own loading dialog on either.
 */
package com.calsalia.ecloud.login.mvp.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.im.IMOptionUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.basiclib.utils.cache.sp.SPUtil;
import com.calsalia.basiclib.widget.LoadingDialog;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.login.data.HttpPostRequestBody;
import com.calsalia.ecloud.login.data.api.LoginNetService;
import com.calsalia.ecloud.utils.CountDownUtil;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.calsalia.modulebase.data.HttpClient;
import com.calsalia.modulebase.data.HttpService;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.data.userinfo.bean.TokenBean;
import com.calsalia.modulebase.data.userinfo.bean.UserInfoBean;
import com.calsalia.modulebase.event.EventCommon;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

/**
 * Whoever opens this path must put a "scheme" extra, because initData parses it unconditionally.
 */
@Route(path = "/longfor/login/deviceBindingActivity")
public class DeviceBindingActivity extends BaseMvpActivity implements View.OnClickListener {

    private EditText etCode;
    private RelativeLayout rlHint;
    private TextView tvPhone, tvSendCode, tvSubmit, tvUpdatePhone;
    private LoadingDialog mLoadingDialog;
    /**
     * Set from the scheme URI in initData; Uri.getQueryParameter gives null for a missing
     * parameter, and that null is then sent in the request unchanged.
     */
    private String phoneNum, lxAccount, authorId;

    public DeviceBindingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_binding;
    }

    @Override
    protected void initView() {
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource("短信验证");
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlHint = findViewById(R.id.rl_device_binding_hint);
        tvPhone = findViewById(R.id.tv_device_binding_phone);
        etCode = findViewById(R.id.et_device_binding_code);
        tvSendCode = findViewById(R.id.tv_device_binding_send_code);
        tvSubmit = findViewById(R.id.tv_device_binding_submit);
        tvUpdatePhone = findViewById(R.id.tv_device_binding_update_phone);
        tvSubmit.setOnClickListener(this);
        tvUpdatePhone.setOnClickListener(this);
        // The send-code view gets a 60000 ms (60 s) countdown and this activity as its click
        // listener through CountDownUtil, so its taps arrive in onClick under
        // tv_device_binding_send_code.
        new CountDownUtil(tvSendCode).setCountDownMillis(60000).setOnClickListener(this);
        // Shown when deviceAdd starts and dismissed in both its success and failure callbacks.
        mLoadingDialog = new LoadingDialog(this, "绑定中...");
    }


    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        String scheme = getIntent().getStringExtra("scheme");
        // Uri.parse does not accept null, so the "scheme" extra must be present before this screen
        // starts.
        Uri uri = Uri.parse(scheme);
        phoneNum = uri.getQueryParameter("phoneNum");
        lxAccount = uri.getQueryParameter("lxAccount");
        authorId = uri.getQueryParameter("authorId");
        // The phone number is only displayed; neither request includes it.
        tvPhone.setText(phoneNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device_binding_send_code:
                //发送验证码
                validDeviceCode(lxAccount);
                break;
            case R.id.tv_device_binding_submit:
                // TextUtils.isEmpty only checks for length zero, so a code made of spaces passes
                // and is sent.
                if (TextUtils.isEmpty(etCode.getText())) {
                    ToastUtils.showShort("请输入验证码");
                    return;
                }
                String code = etCode.getText().toString();
                deviceAdd(lxAccount, code, authorId);
                break;
            case R.id.tv_device_binding_update_phone:
                SchemeUtil.openCommonURI(this, APIConstantNet.update_phone, false);
                break;
            default:
                break;
        }
    }

    /**
     * 短信验证
     */
    private void deviceAdd(String lxAccount, String msgCode, String authorId) {
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        HttpPostRequestBody requestBody = new HttpPostRequestBody();
        requestBody.setAccount(lxAccount);
        requestBody.setMsgCode(msgCode);
        // authorId travels in the body's token field.
        requestBody.setToken(authorId);
        HttpClient.instance().request(HttpService.service(LoginNetService.class).deviceAdd(requestBody),
                new DefaultSubscriber<HttpResponseBody<TokenBean>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<TokenBean> tokenBeanHttpResponseBody) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        LogUtil.e("login success: " + System.currentTimeMillis());
                        // Without data nothing is stored and this screen stays open; the fail
                        // event lets LoginActivity dismiss its dialog.
                        if (tokenBeanHttpResponseBody.getData() != null) {
                            TokenBean data = tokenBeanHttpResponseBody.getData();
                            String token = data.getToken();
                            LogUtil.e("token received");
                            // Set before serialising so the JSON stored by saveToken includes the
                            // account.
                            data.setLxAccount(lxAccount);
                            //将用户信息存储到sp中
                            UserInfoManager.saveToken(new Gson().toJson(data));
                            SPUtil.getInstance("sp_name_long_for").put("LX_ACCOUNT", lxAccount);
                            // Token and account are stored before user info is requested; the
                            // token is passed on for the IM login that follows.
                            getUserInfo(DeviceBindingActivity.this, lxAccount, token);
                        } else {
                            EventBusUtils.post(new EventCommon("event_login_fail"));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        // The dialog is closed first, then the base subscriber's own failure
                        // handling runs.
                        super.onFail(msg);
                    }
                });
    }


    /**
     * 校验设备
     */
    private void validDeviceCode(String lxAccount) {
        // Hidden before each request and shown again only when a response arrives.
        rlHint.setVisibility(View.GONE);
        HttpPostRequestBody requestBody = new HttpPostRequestBody();
        requestBody.setAccount(lxAccount);
        HttpClient.instance().request(HttpService.service(LoginNetService.class).validDeviceCode(requestBody),
                new DefaultSubscriber<HttpResponseBody<Object>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<Object> objectHttpResponseBody) {
                        // Any non-null response counts as success; fields inside the body are not
                        // inspected.
                        if (objectHttpResponseBody != null) {
                            rlHint.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.showShort("验证码发送失败");
                            // INVISIBLE, unlike the GONE set before the request, keeps the hint's
                            // layout space while hiding it.
                            rlHint.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        // Runs after the base subscriber's failure handling, so both its handling
                        // and this toast occur.
                        ToastUtils.showShort("验证码发送失败");
                        rlHint.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * 获取用户详情
     */
    private static void getUserInfo(final Activity activity, final String lxAccount, final String token) {
        UserInfoManager.getUserInfo(lxAccount, new UserInfoManager.UserInfoListener() {
            @Override
            public void obtainSuccess(UserInfoBean userInfoBean) {
                LogUtil.e("用户信息获取成功.");
                IMOptionUtil.imLogin(lxAccount, token);
                EventBusUtils.post(new EventCommon("event_login_success"));
                activity.finish();
            }

            @Override
            public void obtainFailure(String errorMsg) {
                LogUtil.e("用户信息获取失败.");
                IMOptionUtil.imLogin(lxAccount, token);
                EventBusUtils.post(new EventCommon("event_login_success"));
                activity.finish();
            }
        });
    }
}

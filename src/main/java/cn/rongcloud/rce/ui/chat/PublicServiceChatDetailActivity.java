/*
 * Shows details for a public service account: its name, portrait and description, without the
 * clear-messages entry, plus a way to open its home page. One lookup fills the views and the
 * action-bar title on the UI thread. A second lookup, from the server, only replaces the stored
 * info and does not refresh the views. onCreateActionBar keeps the action bar so that lookup can
 * set the title.
 */
package cn.rongcloud.rce.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.PublicServiceTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.PublicServiceInfo;
import cn.rongcloud.rce.ui.BaseActivity;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.widget.AsyncImageView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PublicServiceChatDetailActivity extends ChatDetailActivity {

    /**
     * Describes the execution of onCreate for the aspect; it is built once when the class loads.
     */
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;

    static {
        Factory factory = new Factory("PublicServiceChatDetailActivity.java",
                PublicServiceChatDetailActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.chat.PublicServiceChatDetailActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 30);
    }

    private TextView userNameTextView;

    /**
     * Assigned in onCreateActionBar; the info callback sets the account name as its title.
     */
    private BaseActivity.ActionBar actionBar;
    private AsyncImageView portraitImageView;
    private TextView tvDetail;
    /**
     * Latest info from either lookup; openPublicService reads its home page URL.
     */
    private PublicServiceInfo publicServiceInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // onCreate 执行前通知切面
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_public_service_chat_detail);

        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        portraitImageView = (AsyncImageView) findViewById(R.id.userPortrait);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        // Clearing messages is not offered for public service conversations.
        findViewById(R.id.clearChatMessage).setVisibility(View.GONE);

        PublicServiceTask.getInstance().getPublicServiceInfo(targetId,
                new SimpleResultCallback<PublicServiceInfo>() {
                    @Override
                    public void onSuccessOnUiThread(final PublicServiceInfo data) {
                        if (data != null) {
                            publicServiceInfo = data;
                            actionBar.setTitle(publicServiceInfo.getName());
                            userNameTextView.setText(publicServiceInfo.getName());

                            // A null or empty portrait URL gives a generated avatar from the
                            // account id and name.
                            if (publicServiceInfo.getPortraitUrl() != null &&
                                    !TextUtils.isEmpty(publicServiceInfo.getPortraitUrl())) {
                                portraitImageView.setAvatar(Uri.parse(publicServiceInfo.getPortraitUrl()));
                            } else {
                                portraitImageView.setAvatar(publicServiceInfo.getId(),
                                        publicServiceInfo.getName(),
                                        R.drawable.rc_default_portrait);
                            }
                            tvDetail.setText(publicServiceInfo.getDescription());
                        }
                    }
                });
        PublicServiceTask.getInstance().getPublicServiceInfoFromServer(targetId,
                new Callback<PublicServiceInfo>() {
                    @Override
                    public void onSuccess(PublicServiceInfo data) {
                        if (data != null) {
                            // Only the stored info changes, so a later home-page open uses the
                            // server data even though the views keep the first result; a failure
                            // is ignored.
                            publicServiceInfo = data;
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode) {

                    }
                });
        // Base-class setup shared by the detail screens, run after this screen's own views are
        // found.
        initCommonView();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        this.actionBar = actionBar;
    }

    public void openPublicService(View v) {
        // With no info loaded yet, or no home page URL, the screen closes instead of opening
        // anything.
        if(publicServiceInfo == null || TextUtils.isEmpty(publicServiceInfo.getHomePageUrl())){
            finish();
            return;
        }

        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
        // The web view action is resolved only inside this app's package, and the page URL goes in
        // the "url" extra.
        intent.setPackage(v.getContext().getPackageName());
        intent.putExtra("url", publicServiceInfo.getHomePageUrl());
        v.getContext().startActivity(intent);
    }

}

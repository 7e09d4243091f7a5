/*
 * Wraps every subclass screen in a shared frame with a top action bar and a content area, and adds
 * a few shared startup steps. onCreate installs the frame and finds its views. It wires the back
 * and option buttons to overridable hooks. It may re-login from the cache before handing an
 * ActionBar to onCreateActionBar, then sets a white, light-mode status bar. The setContentView
 * overrides put the subclass layout into the content area. Subclasses must therefore call
 * super.onCreate before setContentView, because the content container is only found there.
 */
package cn.rongcloud.rce.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.log.RceLog;

import com.calsalia.basiclib.utils.StatusBarUtils;

import io.rong.imkit.RongConfigurationManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

public class BaseActivity extends FragmentActivity {
    /**
     * Inner class, so each setter changes the outer activity's views; calls are only valid once
     * onCreate has found those views.
     */
    public class ActionBar {
        public void setBackDrawable(Drawable backDrawable) {
            backImgBtn.setVisibility(View.VISIBLE);
            backImgBtn.setImageDrawable(backDrawable);
        }

        public void setOptionDrawable(Drawable optionDrawable) {
            optionImgBtn.setVisibility(View.VISIBLE);
            optionImgBtn.setImageDrawable(optionDrawable);
        }

        public void setOptionVisible(int visible) {
            optionImgBtn.setVisibility(visible);
        }

        /**
         * Always shows the title view, even for an empty string, unlike the subtitle and
         * middle-title setters, which hide on null or empty.
         */
        public void setTitle(String title) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        public void setTitle(@StringRes int titleId) {
            setTitle(getString(titleId));
        }

        public void setSubTitle(String subTitle) {
            if (!TextUtils.isEmpty(subTitle)) {
                subTitleTextView.setVisibility(View.VISIBLE);
                subTitleTextView.setText(subTitle);
                subTitleTextView.setTextColor(getResources().getColor(R.color.color_gray_text));
            } else {
                subTitleTextView.setVisibility(View.GONE);
            }
        }

        public void setActionBarVisibility(int visibility) {
            actionBarContainer.setVisibility(visibility);
        }

        public void setMiddleTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                tvMidTitle.setVisibility(View.VISIBLE);
                tvMidTitle.setText(title);
            } else {
                tvMidTitle.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the default back, option and title views, then attaches the given layout to the
         * container. inflate with a root attaches the layout and returns that root, so the
         * returned view is the container, not the new layout.
         */
        public View setActionBar(int layoutId) {
            backImgBtn.setVisibility(View.GONE);
            optionImgBtn.setVisibility(View.GONE);
            titleLinearLayout.setVisibility(View.GONE);
            View v = LayoutInflater.from(BaseActivity.this).inflate(layoutId, actionBarContainer);
            return v;
        }
    }

    /**
     * Uses the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    private ViewGroup actionBarContainer;
    private ImageButton backImgBtn;
    private ImageButton optionImgBtn;
    private TextView titleTextView;
    //小标题
    private TextView subTitleTextView;
    private ViewGroup titleLinearLayout;
    private ViewGroup contentLinearLayout;
    protected ActionBar actionBar;
    protected boolean isPush;
    private TextView tvMidTitle;
    protected View mHeaderDivider;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity built on this class resolves its context through the one
        // RongConfigurationManager supplies for the base context.
        super.attachBaseContext(RongConfigurationManager.getInstance().getConfigurationContext(newBase));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        RceLog.i(TAG, "onCreate, savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Calls the superclass directly, because this class's own setContentView would add to the
        // content container, which is still null here.
        super.setContentView(R.layout.rce_activity_base);
        actionBarContainer = (ViewGroup) findViewById(R.id.rl_actionbar);

        backImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_back);
        optionImgBtn = (ImageButton) findViewById(R.id.imgbtn_nav_option);
        titleTextView = (TextView) findViewById(R.id.tv_nav_title);
        subTitleTextView = (TextView) findViewById(R.id.tv_nav_sub_title);
        titleLinearLayout = (LinearLayout) findViewById(R.id.ll_nav_title);
        contentLinearLayout = (LinearLayout) findViewById(R.id.ll_content);
        tvMidTitle = (TextView) findViewById(R.id.tv_nav_mid_title);

        mHeaderDivider = findViewById(R.id.action_bar_divider);

        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        optionImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionClick();
            }
        });

        Intent intent = getIntent();
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }

        String paramValue = null;

        if (uri != null) {
            paramValue = uri.getQueryParameter("isFromPush");
        }

        // Only the exact query value "true" marks a push launch; a missing parameter, "false" or
        // any other text leaves isPush false.
        isPush = paramValue != null && paramValue.equals("true");

        // Only the exact value "false" sets isOk; "true" and absent values leave it false.
        boolean isOk = paramValue != null && paramValue.equals("false");

        // Re-logs in from the cache in three cases: a push launch, an explicit "false" launch
        // while disconnected, or a restore from saved state while not connected. For example,
        // isFromPush=false with status CONNECTED skips this block.
        if (isPush || (isOk && IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED))
                || (savedInstanceState != null && !IMTask.IMKitApi.getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))) {

            // With no cached user id there is nothing to log in with, so the activity finishes and
            // returns before the action bar and status bar are set up.
            if (TextUtils.isEmpty(CacheTask.getInstance().getUserId())) {
                finish();
                return;
            }
            AuthTask.getInstance().loginWithCache();
        }

        onCreateActionBar(new ActionBar());
        initBar();
    }

    private void initBar() {
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
    }


    @Override
    public void setContentView(int layoutId) {
        // The inflated layout is attached inside the content container, below the shared action
        // bar, rather than replacing the whole window.
        LayoutInflater.from(this).inflate(layoutId, contentLinearLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 进入页面时始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void setContentView(View view) {
        contentLinearLayout.addView(view);
    }

    /**
     * Hook for subclasses to configure the bar; an override that does not call super leaves the
     * actionBar field null.
     */
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void onBackClick() {
        finish();
    }

    public void onOptionClick() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0xFF is always forwarded to the superclass. Any other code is forwarded
        // only when checkPermissions accepts the permissions; otherwise an alert lists the ones
        // not granted, and the superclass callback is skipped.
        if(requestCode == 0xFF || PermissionCheckUtil.checkPermissions(this,permissions)){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            PermissionCheckUtil.showRequestPermissionFailedAlter(this, PermissionCheckUtil.getNotGrantedPermissionMsg(this,permissions,grantResults));
        }
    }

    @Override
    protected void onDestroy() {
        RceLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}

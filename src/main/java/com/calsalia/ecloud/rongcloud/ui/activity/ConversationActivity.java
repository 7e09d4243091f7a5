/*
 * Hosts the conversation layout and wires the app bar's back icon to close the screen. It creates
 * no presenter and loads no data.
 */
package com.calsalia.ecloud.rongcloud.ui.activity;

import android.view.View;

import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.ecloud.rongcloud.R;
import com.calsalia.modulebase.widgets.AppBar;

public class ConversationActivity extends BaseMvpActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    protected void initView() {
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only finishes this activity, which returns to whatever launched it.
                finish();
            }
        });

        getIntent().getData();

    }

    @Override
    protected void initData() {

    }
}

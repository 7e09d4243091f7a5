/*
 * Shows the current user's favourite groups in a RecyclerView. onCreate wires the views and
 * adapter, loads the groups through GroupTask, applies an optional watermark and registers with
 * EventBus. Loaded groups become GroupItemModel rows in MyGroupAdapter; an empty result shows an
 * empty-state panel instead. The layout's own title bar stands in for the hidden action bar. Both
 * its search area and the action bar option open a favourite-group search, and a
 * BackToConversationListEvent closes the screen.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.searchx.SimpleSearchActivity;
import cn.rongcloud.rce.ui.searchx.modules.FavGroupSearchModule;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组Activity
 */
public class MyGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyGroupAdapter recyclerAdapter;
    private RelativeLayout rlEmptyResult;
    private RelativeLayout containerView;
    private ImageView imgEmpty;
    private TextView tvEmpty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_my_group);
        // The base-class header divider is hidden only when it exists.
        if (mHeaderDivider != null)
            mHeaderDivider.setVisibility(View.GONE);

        containerView = (RelativeLayout) findViewById(R.id.layout_my_group);
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);
        imgEmpty = (ImageView) findViewById(R.id.img_empty);
        tvEmpty = (TextView) findViewById(R.id.text_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerAdapter = new MyGroupAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);
        // initRecyclerData dereferences the actionBar field, so onCreateActionBar must have
        // assigned it before this point.
        initRecyclerData();
        setListWaterMark();
        // Registered here and unregistered in onDestroy, so onEventMainThread is only delivered
        // while the activity is alive.
        EventBus.getDefault().register(this);

        // 自定义的实现方式
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("群聊");
        findViewById(R.id.img_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.lx_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleSearchActivity.startSearchActivity(MyGroupActivity.this, FavGroupSearchModule.class);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Kept in the field so initRecyclerData can set its title, even though the bar itself is
        // then hidden.
        this.actionBar=actionBar;
        this.actionBar.setOptionDrawable(ContextCompat.getDrawable(this, R.drawable.rce_ic_nav_option_search));
        this.actionBar.setActionBarVisibility(View.GONE);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onOptionClick() {
        SimpleSearchActivity.startSearchActivity(this, FavGroupSearchModule.class);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initRecyclerData() {
        actionBar.setTitle(R.string.rce_contact_my_groups);
        // The result arrives on the UI thread, so the adapter and views can be updated directly
        // inside the callback.
        GroupTask.getInstance().getFavGroupList(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> favGroupInfos) {
                ArrayList<ItemModel> itemDataList = new ArrayList<>();
                // A null list and an empty list both lead to the empty-state panel, and in that
                // case the adapter is never given data.
                if (favGroupInfos != null && favGroupInfos.size() > 0) {
                    for (FavGroupInfo favGroupInfo : favGroupInfos) {
                        itemDataList.add(new ItemModel.GroupItemModel(favGroupInfo));
                    }
                    // The whole list is handed over at once; for example, three groups give three
                    // GroupItemModel rows in the order returned.
                    recyclerAdapter.setItemModelList(itemDataList);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    rlEmptyResult.setVisibility(View.VISIBLE);
                    imgEmpty.setBackgroundResource(R.mipmap.icon_group_chat_list_empty);
                    tvEmpty.setText(R.string.rce_tips_no_groups);
                }
            }
        });
    }

    private void setListWaterMark() {
        // The watermark becomes the container background only when the feature flag is on;
        // otherwise the background is left unchanged.
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            WaterMark watermark = new WaterMark.Builder(this).build();
            containerView.setBackground(watermark.getBitmapDrawable());
        }
    }

    /**
     * EventBus main-thread handler, so a request to return to the conversation list also closes
     * this screen.
     */
    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }
}

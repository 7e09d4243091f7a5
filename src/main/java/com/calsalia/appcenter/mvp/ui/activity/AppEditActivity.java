/*
 * Lets the user edit the app grid. A 4-column AppAdapter in edit mode shows the list that
 * AppCenterPresenter loads with getAppList(true). Add and remove taps go to the presenter, and
 * items marked usual can be dragged to reorder them. The confirm menu saves the adapter's current
 * data, posts FreshAppEvent and closes. AppCenterFragment subscribes to that event and reloads its
 * own list.
 */
package com.calsalia.appcenter.mvp.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calsalia.appcenter.R;
import com.calsalia.appcenter.adapter.AppAdapter;
import com.calsalia.appcenter.entity.AppRedPointEntity;
import com.calsalia.appcenter.entity.AppSectionEntity;
import com.calsalia.appcenter.entity.BannerEntity;
import com.calsalia.appcenter.event.FreshAppEvent;
import com.calsalia.appcenter.mvp.constract.AppCenterContract;
import com.calsalia.appcenter.mvp.model.AppCenterModel;
import com.calsalia.appcenter.mvp.presenter.AppCenterPresenter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/AppEditActivity")
public class AppEditActivity extends BaseMvpActivity<AppCenterPresenter> implements AppCenterContract.View{
    private RecyclerView mRvApp;
    private AppAdapter mAppAdapter;
    /**
     * Both helpers are built with the activity but use mPresenter and mAppAdapter, which are only
     * set in initPresenter and initData. They are attached in initData, so no callback arrives
     * before those fields exist.
     */
    private final OnAppEditListenerImpl mOnAppEditListener = new OnAppEditListenerImpl();
    private final AppEditItemTouchHelperCallback mAppEditItemTouchHelperCallback = new AppEditItemTouchHelperCallback();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_edit;
    }

    @Override
    protected void initPresenter() {
        // The presenter is given this activity as its View, so its results come back through
        // refreshAppList below.
        mPresenter = new AppCenterPresenter(new AppCenterModel(RepositoryManager.getInstance()),this);
    }

    @Override
    protected void initView() {
        initAppBar();
        mRvApp = (RecyclerView) findViewById(R.id.rv_app);
    }

    @Override
    protected void initData() {
        mRvApp.setLayoutManager(new GridLayoutManager(this, 4));
        // The grid starts empty and is filled by refreshAppList. Unlike AppCenterFragment, this
        // call passes true as an extra last argument.
        mAppAdapter = new AppAdapter(R.layout.item_app_layout, R.layout.item_app_section_head, new ArrayList<>(), this,true);
        mAppAdapter.setOnAppEditListener(mOnAppEditListener);
        mRvApp.setAdapter(mAppAdapter);
        // Attaching the helper to the grid is what routes drags through
        // AppEditItemTouchHelperCallback.
        new ItemTouchHelper(mAppEditItemTouchHelperCallback).attachToRecyclerView(mRvApp);
        mPresenter.getAppList(true);
    }

    private void initAppBar() {
        AppBar appBar = (AppBar) findViewById(R.id.appbar);
        appBar.setTvTitleResource(getString(R.string.ac_edit));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBar.setTvMenuResource(getString(R.string.ac_confirm));
        appBar.setTvMenuColor(getResources().getColor(R.color.color_blue_sky));
        appBar.setTvMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is requested first and the event posted second, then the screen closes.
                // Back leaves without saving or posting.
                mPresenter.saveEditData(mAppAdapter.getData());
                EventBusUtils.post(new FreshAppEvent());
                finish();
            }
        });
    }

    /**
     * Left empty because this screen never requests banners.
     */
    @Override
    public void refreshBanner(List<BannerEntity> data) {

    }

    /**
     * Replaces the whole list with no null or empty check, unlike the same callback in
     * AppCenterFragment.
     */
    @Override
    public void refreshAppList(List<AppSectionEntity> data) {
        mAppAdapter.replaceData(data);
    }

    /**
     * Left empty because this screen never requests red points.
     */
    @Override
    public void refreshAppRedPoint(List<AppRedPointEntity> data) {

    }

    /**
     * Forwards the adapter's add and remove taps to the presenter unchanged.
     */
    class OnAppEditListenerImpl implements AppAdapter.OnAppEditListener {
        @Override
        public void onAdd(AppSectionEntity data) {
            mPresenter.addUsualApp(data);
        }

        @Override
        public void onRemove(AppSectionEntity data) {
            mPresenter.removeUsualApp(data);
        }
    }

    class AppEditItemTouchHelperCallback extends ItemTouchHelper.Callback{

        /**
         * Only cells whose tag is an AppSectionEntity with isUsual set can be dragged, in all four
         * directions. Swipe flags are 0, so onSwiped is never triggered.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            AppSectionEntity app = (AppSectionEntity) viewHolder.itemView.getTag();
            if(app.isUsual){
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }else{
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            boolean move = false;
            // Moves are only tried between holders of the same view type, so an app cell is never
            // swapped with a section head row.
            if(source.getItemViewType() == target.getItemViewType()) {
                move = mAppAdapter.onItemMove(fromPosition, toPosition);
            }
            // The presenter gets the current list after every move attempt, including rejected
            // ones.
            mPresenter.onUsualSwipe(mAppAdapter.getData());
            // The return value tells ItemTouchHelper whether the adapter really moved the item.
            return move;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }
}

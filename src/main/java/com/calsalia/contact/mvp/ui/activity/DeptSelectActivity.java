/*
 * A department picker that browses the organization tree. DeptSelectPresenter loads the lists and
 * handles list clicks, navigation-bar clicks and the back key, while this activity only shows what
 * arrives through onOrganizationList and refreshNav. Chosen departments are read through
 * SelectDataUtil's static methods. The bottom selection bar is rebuilt when the
 * "event_contact_refresh_select_dept" event arrives. Submitting returns the selection under "data"
 * with RESULT_OK and finishes. onDestroy clears the selection and unregisters from EventBus.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.contact.R;
import com.calsalia.contact.adapter.DeptAdapter;
import com.calsalia.contact.adapter.DeptSelectAdapter;
import com.calsalia.contact.adapter.OrganizationNavAdapter;
import com.calsalia.contact.mvp.contract.OrganizationContract;
import com.calsalia.contact.mvp.model.OrganizationModel;
import com.calsalia.contact.mvp.presenter.DeptSelectPresenter;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：部门选择页面
 */
@Route(path = "/contact/deptSelectActivity")
public class DeptSelectActivity extends BaseMvpActivity<DeptSelectPresenter> implements OrganizationContract.View, BaseQuickAdapter.OnItemClickListener, View.OnClickListener, BaseQuickAdapter.OnItemChildLongClickListener {

    //组织架构导航菜单
    private RecyclerView rvNav;
    /**
     * Drives the horizontal navigation bar; refreshNav supplies its entries and decides whether
     * the bar is shown.
     */
    private OrganizationNavAdapter organizationNavAdapter;

    //组织架构展示页面
    private RecyclerView rvList;
    //结构对象
    private DeptAdapter deptAdapter;


    //选择条
    private LinearLayout llSelect;
    private RecyclerView rvSelect;
    /**
     * Shows the chosen departments in the bottom bar; its child views' long clicks remove an
     * entry.
     */
    private DeptSelectAdapter deptSelectAdapter;
    private TextView tvSubmit;

    /**
     * 是否可选、是否单选
     */
    private String isSelect = "1";
    /**
     * Same defaulting as in the contact picker: a bundle that lacks a key sets the flag to null.
     */
    private String isOne = "1";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_dept_select;
    }

    @Override
    protected void initPresenter() {

        mPresenter = new DeptSelectPresenter(new OrganizationModel(RepositoryManager.getInstance()), this);

    }

    @Override
    protected void initView() {

        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource(getResources().getString(R.string.contact_select_dept));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //导航菜单
        rvNav = findViewById(R.id.rv_dept_select_nav);
        //组织架构展示页面
        rvList = findViewById(R.id.rv_dept_select_list);

        //底部选择条
        llSelect = findViewById(R.id.ll_item_contact_select);
        rvSelect = findViewById(R.id.rv_item_contact_select_show);
        tvSubmit = findViewById(R.id.tv_item_contact_select_show_submit);

        //右下角提交事件
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSelect = bundle.getString("key_is_select");
            isOne = bundle.getString("key_is_one_select");
        }
        // Tells SelectDataUtil whether only one department may be chosen.
        SelectDataUtil.setIsOne(isOne);

        //组织架构展示
        deptAdapter = new DeptAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(deptAdapter);
        // One listener serves both the department list and the nav bar; onItemClick tells them
        // apart by adapter type.
        deptAdapter.setOnItemClickListener(this);

        //导航菜单
        organizationNavAdapter = new OrganizationNavAdapter(this);
        rvNav.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvNav.setAdapter(organizationNavAdapter);
        organizationNavAdapter.setOnItemClickListener(this);
        //默认隐藏
        rvNav.setVisibility(View.GONE);

        //选择后的条
        deptSelectAdapter = new DeptSelectAdapter();
        rvSelect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvSelect.setAdapter(deptSelectAdapter);
        // Uses child long clicks, so removal fires only from child views that the adapter
        // registers, not from the whole item.
        deptSelectAdapter.setOnItemChildLongClickListener(this);


        // The selection mode reaches the presenter before the first list load and before
        // pushDefaultEntity.
        mPresenter.setIsSelect(isSelect);

        //选择数据默认是隐藏状态，如果有默认的，会有回显内容
        llSelect.setVisibility(View.GONE);

        //首页默认
        mPresenter.loadOrganizationList("0", null);

        //把默认的添加到Select
        mPresenter.pushDefaultEntity();

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void onOrganizationList(List<OrganizationEntity> entityList) {
        // A null list is ignored, so the list keeps whatever it showed before.
        if (entityList == null) {
            return;
        }
        deptAdapter.setNewData(entityList);
    }

    @Override
    public void selectAll(List<OrganizationEntity> entityList, boolean isParent) {
    }

    @Override
    public void refreshSelect(List<OrganizationEntity> allEntity, boolean refresh) {
    }

    /**
     * 刷新选择条
     */
    private void refreshSelectData() {
        //更新数据
        deptSelectAdapter.setNewData(SelectDataUtil.getUserSelects());
        //更新数量
        tvSubmit.setText(String.format(getResources().getString(R.string.contact_str_select_ok),
                String.valueOf(SelectDataUtil.getUserSelects().size())));

        //显示隐藏
        llSelect.setVisibility(SelectDataUtil.getUserSelects().size() <= 0 ? View.GONE : View.VISIBLE);

        //刷新列表
        deptAdapter.notifyDataSetChanged();

    }

    /**
     * 导航菜单数据
     */
    @Override
    public void refreshNav(List<OrganizationEntity> entityList, boolean isShow) {
        //显示隐藏
        rvNav.setVisibility(isShow ? View.VISIBLE : View.GONE);
        //刷新数据
        organizationNavAdapter.setNewData(entityList);
        //自动滑动到最后一个item
        rvNav.setVerticalScrollBarEnabled(true);
        // Scrolls the horizontal nav to its last entry so the latest level stays in view.
        rvNav.getLayoutManager().scrollToPosition(organizationNavAdapter.getData().size() - 1);
    }

    /**
     * 导航菜单和组织内容点击事件
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter type decides whether a click opens or selects a department, or jumps back
        // through the nav bar.
        if (adapter instanceof DeptAdapter) {
            OrganizationEntity entity = deptAdapter.getItem(position);
            //组织部门中的item点击事件
            mPresenter.clickListItem(entity);

        } else if (adapter instanceof OrganizationNavAdapter) {
            OrganizationEntity entity = organizationNavAdapter.getItem(position);
            //导航菜单点击事件
            mPresenter.clickNavItem(entity);
        }
    }

    /**
     * 系统返回键特殊处理
     */
    @Override
    public void onBackPressed() {
        // The screen leaves only when backPressed returns true; on false the presenter has handled
        // the key and the screen stays open.
        if (mPresenter.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void startContactDetail(OrganizationEntity entity) {
    }

    /**
     * 底部按钮提交事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_item_contact_select_show_submit) {
            //确定
            Intent intent = new Intent();
            // The cast requires getUserSelects to return an ArrayList at runtime, otherwise
            // ClassCastException.
            intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) SelectDataUtil.getUserSelects());
            setResult(RESULT_OK, intent);
            // Unlike the contact picker, only this screen is closed; no other activity is popped.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared selection is discarded whenever this screen is destroyed, after any result
        // has been set.
        SelectDataUtil.clear();
        EventBusUtils.unregister(this);
    }

    /**
     * 选择条
     * 监听删除
     */
    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        //移除数据
        SelectDataUtil.remove(deptSelectAdapter.getItem(position));
        //更新数据
        this.refreshSelectData();
        // Returning false leaves the long click unconsumed; removing 1 of 2 departments redraws
        // the bar with a count of 1.
        return false;
    }

    /**
     * 广播主线程接收
     *
     * @param eventContacts 广播类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMain(EventContact eventContacts) {
        if (eventContacts == null || eventContacts.getType() == null) {
            return;
        }
        switch (eventContacts.getType()) {
            // This event name differs from the contact picker's "event_contact_refresh_select", so
            // each picker refreshes only on its own event.
            case "event_contact_refresh_select_dept":
                //刷新
                refreshSelectData();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate and paired with the unregister call in onDestroy.
        EventBusUtils.register(this);
    }
}

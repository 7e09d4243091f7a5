/*
 * Shows an organization tree as a vertical list with a horizontal breadcrumb bar above it. In
 * select mode it also gathers chosen entries into a shared selection, which appears as chips in a
 * bottom bar. Taps on list or breadcrumb rows go to the presenter, which answers through the view
 * callbacks with new lists, breadcrumb state, select-all results or a contact to open. The
 * selection lives in SelectDataUtil. After changing it, the activity posts an
 * event_contact_refresh_select event, which this activity and any other subscriber receive.
 * initData configures views looked up in initView, so it relies on initView having run first.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.contact.R;
import com.calsalia.contact.adapter.ContactSelectAdapter;
import com.calsalia.contact.adapter.OrganizationAdapter;
import com.calsalia.contact.adapter.OrganizationNavAdapter;
import com.calsalia.contact.mvp.contract.OrganizationContract;
import com.calsalia.contact.mvp.model.OrganizationModel;
import com.calsalia.contact.mvp.presenter.OrganizationPresenter;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/contact/organizationActivity")
public class OrganizationActivity extends BaseMvpActivity<OrganizationPresenter>
        implements OrganizationContract.View, BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener {

    private RecyclerView rvNav;
    private RecyclerView rvList;
    private RecyclerView rvSelect;
    private View vNavLine;
    private OrganizationAdapter organizationAdapter;
    private OrganizationNavAdapter organizationNavAdapter;
    private ContactSelectAdapter contactSelectAdapter;
    /**
     * Both flags are compared against "1". initData overwrites them whenever the intent has
     * extras, and an absent key leaves null, which every check here treats as not "1". isOne is
     * only passed on to the search screen.
     */
    private String isOne = "1";
    private String isSelect = "0";
    private CheckBox cbSelectAll;
    private LinearLayout llSelectAll;
    private LinearLayout llSelect;
    private TextView tvSubmit;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscriber alive for the
        // activity's whole lifetime, so it also receives the refresh events it posts itself.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Runs on the main thread because the handler touches views. A null event or type is ignored,
     * and any type other than the refresh type does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventContact event) {
        if (event == null || event.getType() == null) {
            return;
        }
        switch (event.getType()) {
            case "event_contact_refresh_select":
                refreshSelectData();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_organization;
    }

    @Override
    protected void initPresenter() {
        // The presenter gets a model backed by the RepositoryManager singleton, plus this activity
        // as its view.
        mPresenter = new OrganizationPresenter(new OrganizationModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource(getResources().getString(R.string.contact_enterprise));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvNav = (RecyclerView) findViewById(R.id.rv_organization_nav);
        rvList = (RecyclerView) findViewById(R.id.rv_organization_list);
        vNavLine = findViewById(R.id.v_organization_nav_line);
        cbSelectAll = findViewById(R.id.cb_organization_select_all);
        llSelectAll = findViewById(R.id.ll_organization_select_all);
        llSelect = findViewById(R.id.ll_item_contact_select);
        // The bar stays hidden until initData knows whether select mode is on.
        llSelect.setVisibility(View.GONE);
        rvSelect = findViewById(R.id.rv_item_contact_select_show);
        tvSubmit = findViewById(R.id.tv_item_contact_select_show_submit);
        tvSubmit.setOnClickListener(this);

        View commSearch = findViewById(R.id.comm_btn_search);
        commSearch.setOnClickListener(this);

        llSelectAll.setOnClickListener(this);
        // The checkbox does not take taps itself, so they fall through to the surrounding row. Its
        // checked state is only ever set from isContain().
        cbSelectAll.setClickable(false);

    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isSelect = extras.getString("key_is_select");
            isOne = extras.getString("key_is_one_select");
        }
        organizationAdapter = new OrganizationAdapter();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(organizationAdapter);
        organizationAdapter.setOnItemClickListener(this);
        organizationNavAdapter = new OrganizationNavAdapter(this);
        rvNav.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvNav.setAdapter(organizationNavAdapter);
        organizationNavAdapter.setOnItemClickListener(this);
        // Hidden until the presenter's refreshNav reports that there is a path to show.
        rvNav.setVisibility(View.GONE);

        contactSelectAdapter = new ContactSelectAdapter();
        rvSelect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSelect.setAdapter(contactSelectAdapter);
        // Runs 200 ms after setup, so in select mode the selection bar ends up shown only while the
        // shared selection is non-empty.
        rvSelect.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSelectData();
            }
        }, 200);

        contactSelectAdapter.setOnItemLongClickListener(this);

        organizationAdapter.setIsSelect(isSelect);
        mPresenter.setIsSelect(isSelect);
        // In select mode this shows the bar even with an empty selection. The delayed
        // refreshSelectData above then hides it again if nothing is selected.
        llSelect.setVisibility("1".equals(isSelect) ? View.VISIBLE : View.GONE);
        // Requests the list for node "0" before pushDefaultEntity runs.
        mPresenter.loadOrganizationList("0");
        mPresenter.pushDefaultEntity();
        
    }

    @Override
    public void onOrganizationList(List<OrganizationEntity> list) {
        // A null list leaves the previous rows and checkbox state untouched.
        if (list == null) {
            return;
        }
        organizationAdapter.setNewData(list);
        // Recomputed for each new level, so the checkbox reflects whether the rows now shown are
        // all selected.
        cbSelectAll.setChecked(isContain());
    }

    @Override
    public void startContactDetail(OrganizationEntity organizationEntity) {
        if (organizationEntity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The entity travels in a nested Bundle under "item", and its account also travels as a
        // separate string extra.
        bundle.putParcelable("item", organizationEntity);
        ARouter.getInstance().build("/contact/contactDetailActivity")
                .withString("key_lx_account",
                        organizationEntity.getLxAccount())
                .withBundle("OrganizationEntity", bundle)
                .navigation();
    }

    @Override
    public void refreshSelect(List<OrganizationEntity> entities, boolean isAll) {
        refreshSelectData();
        // The checkbox is only recomputed when the presenter flags isAll. The list is always
        // redrawn so row check marks match the shared selection.
        if (isAll) {
            cbSelectAll.setChecked(isContain());
        }
        organizationAdapter.notifyDataSetChanged();
        EventBusUtils.post(new EventContact("event_contact_refresh_select"));
    }

    private void refreshSelectData() {
        // Reads the shared selection three times. For example, with three entries in select mode
        // the chips show all three, the submit text is formatted with "3", and the bar is visible.
        contactSelectAdapter.setNewData(SelectDataUtil.getUserSelects());
        tvSubmit.setText(String.format(getResources().getString(R.string.contact_str_select_ok),
                String.valueOf(SelectDataUtil.getUserSelects().size())));
        // Hidden when select mode is off or the selection is empty, and shown otherwise.
        llSelect.setVisibility(!"1".equals(isSelect) || SelectDataUtil.getUserSelects().size() <= 0 ? View.GONE :
                View.VISIBLE);
    }


    @Override
    public void refreshNav(List<OrganizationEntity> ent, boolean isHasNav) {
        rvNav.setVisibility(isHasNav ? View.VISIBLE : View.GONE);
        vNavLine.setVisibility(isHasNav ? View.VISIBLE : View.GONE);
        // In select mode the select-all row is only offered while a breadcrumb path is shown.
        if("1".equals(isSelect)){
            cbSelectAll.setVisibility(isHasNav ? View.VISIBLE : View.GONE);
            llSelectAll.setVisibility(isHasNav ? View.VISIBLE : View.GONE);
        }
        organizationNavAdapter.setNewData(ent);
        rvNav.setVerticalScrollBarEnabled(true);

        // Keeps the deepest breadcrumb in view. With three entries it scrolls to position 2.
        rvNav.getLayoutManager().scrollToPosition(organizationNavAdapter.getData().size() - 1);
    }

    @Override
    public void selectAll(List<OrganizationEntity> entities,boolean selectAll) {
        // Selecting adds every given entity. Deselecting removes them only when the checkbox is
        // currently checked, that is when all listed person rows were already selected. The
        // checkbox is then recomputed from the result.
        if(selectAll){
            SelectDataUtil.add(entities);
        }else {
            if (cbSelectAll.isChecked()) {
                SelectDataUtil.remove(entities);
            }
        }
        cbSelectAll.setChecked(isContain());
        organizationAdapter.notifyDataSetChanged();
        EventBusUtils.post(new EventContact("event_contact_refresh_select"));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Both adapters share this listener, so the adapter's type decides whether the tap is a
        // list row or a breadcrumb.
        if (adapter instanceof OrganizationAdapter) {
            OrganizationEntity item = organizationAdapter.getItem(position);
            mPresenter.clickListItem(item);
        } else if (adapter instanceof OrganizationNavAdapter) {
            OrganizationEntity item = organizationNavAdapter.getItem(position);
            mPresenter.clickNavItem(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter decides whether back leaves the screen. When it returns false, the
        // activity stays open.
        if (mPresenter.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comm_btn_search) {
            // Search is blocked with a notice while the local organization table has no rows.
            if(contactHint())return;
            ARouter.getInstance().build("/contact/contactSearchActivity")
                    .withString("key_is_select", isSelect)
                    .withString("key_is_one_select", isOne)
                    .navigation();
        } else if (id == R.id.tv_item_contact_select_show_submit) {
            // Only posts the submit event and closes. Subscribers act on the shared selection.
            EventBusUtils.post(new EventContact("event_contact_submit_select"));
            finish();
        } else if (id == R.id.ll_organization_select_all) {
            // Toggles the selection. If every listed person row is already selected it asks to
            // deselect (false), otherwise to select (true). The presenter answers through
            // selectAll.
            mPresenter.getAllUserList(!isContain());
        }
    }

    /**
     * Only rows whose node type is "2" count. For example, two such rows that are both in the
     * selection give true. A level with none of these rows gives false, so the checkbox is never
     * checked there.
     */
    private boolean isContain() {
        List<OrganizationEntity> listedEntities = organizationAdapter.getData();
        List<OrganizationEntity> entities = new ArrayList<>();
        for (OrganizationEntity entity : listedEntities) {
            if("2".equals(entity.getNodeType())){
                entities.add(entity);
            }
        }
        return entities.size()>0 && SelectDataUtil.getUserSelects().containsAll(entities);
    }

    private boolean contactHint() {
        // Returns true after showing a one-button dialog whose button only dismisses it, which
        // tells the caller to stop.
        if (OrganizationDao.getInstance().queryAllSize() == 0) {
            final NormalDialog dialog = new NormalDialog(this);
            dialog.btnNum(1);
            dialog.title("提示");
            dialog.content("组织架构正在更新中，请稍后");
            dialog.btnText("确定");
            dialog.isTitleShow(true).cornerRadius(10).contentGravity(Gravity.CENTER).show();
            dialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A long press on a chip removes that entry from the shared selection, then redraws the bar
     * and list rows. Returning false reports the long click as not consumed.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        SelectDataUtil.remove(contactSelectAdapter.getItem(position));
        refreshSelectData();
        organizationAdapter.notifyDataSetChanged();
        return false;
    }
}

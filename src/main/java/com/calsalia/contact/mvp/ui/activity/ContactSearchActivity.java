/*
 * Searches contacts as the user types and, in select mode, lets them build a selection held in
 * SelectDataUtil. Each non-empty text change passes the query to the presenter's
 * searchContactList, and onSearchResult fills the result list and the empty view. Item taps go to
 * the presenter's clickItem, with startContactDetail and refreshSelect as the view callbacks for
 * the results. The bottom bar shows the shared selection: long-pressing a chip removes it, and
 * submit posts event_contact_submit_select and closes.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.contact.R;
import com.calsalia.contact.adapter.ContactSearchAdapter;
import com.calsalia.contact.adapter.ContactSelectAdapter;
import com.calsalia.contact.mvp.contract.ContactSearchContract;
import com.calsalia.contact.mvp.model.ContactSearchModel;
import com.calsalia.contact.mvp.presenter.ContactSearchPresenter;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.table.OrganizationEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.EmptyListLayout;

import java.util.List;

@Route(path = "/contact/contactSearchActivity")
public class ContactSearchActivity extends BaseMvpActivity<ContactSearchPresenter> implements
        View.OnClickListener, TextWatcher, ContactSearchContract.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener{

    private TextView tvCancel,tvSubmit;
    private ImageView ivClear;
    private EditText etSearch;
    private EmptyListLayout ellEmpty;
    private RecyclerView rvContactSearch;
    private RecyclerView rvSelect;
    private LinearLayout llSelect;

    private ContactSearchAdapter contactSearchAdapter;
    private ContactSelectAdapter contactSelectAdapter;

    /**
     * Both defaults hold only when no extras are passed; with extras they are replaced by whatever
     * the caller sent.
     */
    private String isOne = "1";
    private String isSelect = "0"; // 0，查看 1，选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ContactSearchPresenter(new ContactSearchModel(RepositoryManager.getInstance()),this);
    }

    @Override
    protected void initView() {
        tvCancel = findViewById(R.id.tv_comm_edit_search_cancel);
        etSearch = findViewById(R.id.et_comm_edit_search_search);
        ivClear = findViewById(R.id.iv_comm_edit_search_clear);
        ellEmpty = findViewById(R.id.ell_contact_search);
        rvContactSearch = findViewById(R.id.rv_contact_search);

        tvCancel.setOnClickListener(this);
        etSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);

        // 选人
        llSelect = findViewById(R.id.ll_item_contact_select);
        // Hidden at first; initData and refreshSelectData decide later whether the bar appears.
        llSelect.setVisibility(View.GONE);
        rvSelect = findViewById(R.id.rv_item_contact_select_show);
        tvSubmit = findViewById(R.id.tv_item_contact_select_show_submit);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isSelect = extras.getString("key_is_select");
            isOne = extras.getString("key_is_one_select");
        }

        contactSearchAdapter = new ContactSearchAdapter();
        rvContactSearch.setLayoutManager(new LinearLayoutManager(this));
        rvContactSearch.setAdapter(contactSearchAdapter);
        contactSearchAdapter.setOnItemClickListener(this);

        contactSelectAdapter = new ContactSelectAdapter();
        rvSelect.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        rvSelect.setAdapter(contactSelectAdapter);
        // Loads the shared selection into the bar 200 ms after setup. If the selection is empty,
        // this hides the bar again after the select-mode check below has shown it.
        rvSelect.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSelectData();
            }
        },200);
        contactSelectAdapter.setOnItemLongClickListener(this);

        contactSearchAdapter.setIsSelect(isSelect);
        mPresenter.setIsSelect(isSelect);
        // In select mode the bar is shown at once, and the delayed refresh then keeps it only if
        // the selection is non-empty.
        llSelect.setVisibility(isSelect.equals("1") ? View.VISIBLE : View.GONE);
    }

    private void refreshSelectData(){
        // Rebuilds the bar from SelectDataUtil's shared list: the chips, the submit label
        // formatted with the count (three entries give "3"), and visibility, which needs select
        // mode and at least one entry.
        contactSelectAdapter.setNewData(SelectDataUtil.getUserSelects());
        tvSubmit.setText(String.format(getResources().getString(R.string.contact_str_select_ok), String.valueOf(SelectDataUtil.getUserSelects().size())));
        llSelect.setVisibility(!"1".equals(isSelect) || SelectDataUtil.getUserSelects().size() <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_comm_edit_search_cancel) {
            finish();
        } else if (id == R.id.iv_comm_edit_search_clear) {
            // Clearing through setText fires onTextChanged with empty text, which hides this
            // button without starting a search.
            if(!TextUtils.isEmpty(etSearch.getText())){
                etSearch.setText("");
            }
        } else if (id == R.id.tv_item_contact_select_show_submit) {
            // The selection lives in SelectDataUtil, so submit only posts an event and closes; no
            // list is passed along.
            EventBusUtils.post(new EventContact("event_contact_submit_select"));
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Empty text hides the clear button and starts no search, so the last results stay listed.
        // Each non-empty change starts a new search with 1000 as the second argument.
        if (TextUtils.isEmpty(charSequence)) {
            ivClear.setVisibility(View.GONE);
        } else {
            ivClear.setVisibility(View.VISIBLE);
            mPresenter.searchContactList(charSequence.toString(), 1000);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void startContactDetail(OrganizationEntity organizationEntity) {
        if(organizationEntity == null){
            return;
        }
        // Uses the keys ContactDetailActivity reads: key_lx_account for the account, and an
        // OrganizationEntity bundle holding the entity under item.
        Bundle bundle = new Bundle();
        bundle.putParcelable("item",organizationEntity);
        ARouter.getInstance().build("/contact/contactDetailActivity")
                .withString("key_lx_account",organizationEntity.getLxAccount())
                .withBundle("OrganizationEntity",bundle)
                .navigation();
    }

    @Override
    public void refreshSelect(List<OrganizationEntity> organizationList, boolean isAdd) {
        // The bar is rebuilt from SelectDataUtil rather than from the arguments, every search row
        // is rebound, and an event tells subscribers that the selection changed.
        refreshSelectData();
        contactSearchAdapter.notifyDataSetChanged();
        EventBusUtils.post(new EventContact("event_contact_refresh_select"));
    }

    @Override
    public void onSearchResult(List<OrganizationEntity> organizationList) {
        // A null list changes nothing, and an empty list shows the empty view. The query text
        // reaches the adapter only when the box is not empty.
        if (organizationList != null) {
            ellEmpty.setVisibility(organizationList.size() > 0 ? View.GONE : View.VISIBLE);
            contactSearchAdapter.setNewData(organizationList);
            if(!TextUtils.isEmpty(etSearch.getText())){
                contactSearchAdapter.setSearchContent(etSearch.getText().toString());
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position with no entity is ignored.
        OrganizationEntity organizationEntity = contactSearchAdapter.getItem(position);
        if(organizationEntity == null){
            return;
        }
        mPresenter.clickItem(organizationEntity);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Long-pressing a chip removes that entry from the shared selection, then both the bar and
        // the search rows are redrawn to reflect the removal.
        OrganizationEntity organizationEntity = contactSelectAdapter.getItem(position);
        SelectDataUtil.remove(organizationEntity);
        refreshSelectData();
        contactSearchAdapter.notifyDataSetChanged();
        return false;
    }
}

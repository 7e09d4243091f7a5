/*
 * Shows the contacts tab: search, organization and group-chat entries, plus a list of favorites
 * loaded through the presenter. Favorites are fetched once in initData. They are fetched again
 * whenever an EventContact of type "event_contact_refresh_favorite" arrives on the event bus,
 * which this fragment joins in onCreate and leaves in onDestroy. Presenter results come back
 * through onFavoriteList, which replaces the adapter data. Tapping a favorite, search or the
 * organization entry routes to other screens through ARouter, and search is held back while the
 * local organization table is empty.
 */
package com.calsalia.contact.mvp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.contact.R;
import com.calsalia.contact.adapter.FavoriteAdapter;
import com.calsalia.contact.mvp.contract.ContactContract;
import com.calsalia.contact.mvp.model.ContactModel;
import com.calsalia.contact.mvp.presenter.ContactPresenter;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseMvpFragment<ContactPresenter> implements ContactContract.View, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Fixed paging values, so every favorites request, initial or event-driven, asks only for the
     * first page of up to 100 entries.
     */
    private final int page = 1;
    private final int pageSize = 100;
    private RecyclerView rvFavorite;
    private FavoriteAdapter favoriteAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscriber active for the
        // whole fragment lifetime, not only while visible, so refresh events also arrive while it
        // is in the background.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Runs on the main thread, so the presenter call starts from the UI thread; events with a null
     * type or any other type string are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventContact eventRefresh) {
        if (eventRefresh == null||eventRefresh.getType()==null){
            return;
        }
        switch (eventRefresh.getType()){
            case "event_contact_refresh_favorite":
                // 刷新收藏列表
                mPresenter.getFavoriteList(page, pageSize);
                break;
        }
    }



    public static ContactFragment newInstance() {
        Bundle bundle = new Bundle();
        ContactFragment contactFragment = new ContactFragment();
        contactFragment.setArguments(bundle);
        return contactFragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_contact;
    }


    @Override
    public void initPresenter() {
        // The presenter keeps this fragment as its view and reports favorites back through
        // onFavoriteList.
        mPresenter = new ContactPresenter(new ContactModel(RepositoryManager.getInstance()), this);
    }

    @Override
    protected void initView() {
        rootView.findViewById(R.id.comm_btn_search).setOnClickListener(this);
        rootView.findViewById(R.id.ll_contact_enterprise).setOnClickListener(this);
        rootView.findViewById(R.id.ll_contact_group_chat).setOnClickListener(this);
        rvFavorite = rootView.findViewById(R.id.rv_contact_favorite);
    }

    @Override
    protected void initData() {
        // Depends on rvFavorite having been found in initView; the adapter exists before the first
        // request, so onFavoriteList has a target to fill.
        favoriteAdapter = new FavoriteAdapter();
        rvFavorite.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvFavorite.setAdapter(favoriteAdapter);
        favoriteAdapter.setOnItemClickListener(this);
        mPresenter.getFavoriteList(page, pageSize);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.comm_btn_search) {
            // contactHint returns true when the organization table is empty and then shows a
            // dialog instead of opening search; the organization entry below has no such check.
            if (!contactHint()){
                ARouter.getInstance().build("/contact/contactSearchActivity")
                        .withString("key_is_one_select", "1")
                        .withString("key_is_select", "0")
                        .navigation();
            }
        } else if (id == R.id.ll_contact_enterprise) {
            ARouter.getInstance().build("/contact/organizationActivity")
                    .withString("key_is_one_select", "1")
                    .withString("key_is_select", "0")
                    .navigation();
        } else if (id == R.id.ll_contact_group_chat) {
            ToastUtils.showShort("程序猿正在努力开发中~");
        }
    }

    @Override
    public void onFavoriteList(List<FavoriteEntity> list) {
        // A null result keeps the current list; any non-null list, even an empty one, replaces all
        // shown favorites.
        if (list == null) {
            return;
        }
        favoriteAdapter.setNewData(list);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FavoriteEntity item = favoriteAdapter.getItem(position);
        // Stops on a position with no item or when the fragment is no longer attached to an
        // activity.
        if (item == null || getActivity() == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The whole entity goes along as a Parcelable under "item" inside the "FavoriteEntity"
        // bundle, next to its account string.
        bundle.putParcelable("item", item);
        ARouter.getInstance().build("/contact/contactDetailActivity")
                .withString("key_lx_account", item.getLxAccount())
                .withBundle("FavoriteEntity", bundle)
                .navigation();
    }

    /**
     * 组织架构正在更新提示弹窗
     */
    private boolean contactHint(){
        // The row count of the local organization table decides; zero means no organization rows
        // are stored yet.
        long querySize = OrganizationDao.getInstance().queryAllSize();
        if(querySize==0){
            final NormalDialog normalDialog = new NormalDialog(getActivity());
            normalDialog.btnNum(1);
            normalDialog.title("提示");
            normalDialog.content("组织架构正在更新中，请稍后");
            normalDialog.btnText("确定");
            normalDialog.isTitleShow(true)
                    .cornerRadius(10)
                    .contentGravity(Gravity.CENTER)
                    .show();
            // The single button only closes the dialog; navigation has already been skipped
            // through the true return value.
            normalDialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    normalDialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }
}

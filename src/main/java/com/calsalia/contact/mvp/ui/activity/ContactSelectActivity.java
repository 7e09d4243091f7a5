/*
 * A contact picker screen that reads the "key_is_select" and "key_is_one_select" flags from the
 * launching intent, hands the single-select flag to SelectDataUtil, and forwards both flags to the
 * search and organization screens it opens. The picked users are read through SelectDataUtil's
 * static methods, so this screen and the screens it opens all work on one selection list. The
 * bottom selection bar is rebuilt from that list whenever an EventBus event asks for it.
 * Submitting, from the button or from an event, returns the list under "data" with RESULT_OK and
 * pops the related screens. onDestroy clears the shared selection.
 */
package com.calsalia.contact.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.base.activity.BaseMvpActivity;
import com.calsalia.basiclib.widget.dialog.NormalDialog;
import com.calsalia.basiclib.widget.dialog.OnBtnClickL;
import com.calsalia.contact.R;
import com.calsalia.contact.adapter.ContactSelectAdapter;
import com.calsalia.contact.adapter.RecentlyAdapter;
import com.calsalia.contact.mvp.contract.ContactSelectContact;
import com.calsalia.contact.mvp.model.ContactSelectModel;
import com.calsalia.contact.mvp.presenter.ContactSelectPresenter;
import com.calsalia.contact.utils.SelectDataUtil;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.event.EventContact;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.widgets.AppBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：选择联系人页面
 */
@Route(path = "/contact/contactSelectActivity")
public class ContactSelectActivity extends BaseMvpActivity<ContactSelectPresenter> implements ContactSelectContact.View, View.OnClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * 是否可选、是否单选
     */
    private String isSelect = "1";
    /**
     * These "1" defaults survive only when the intent has no extras; if a bundle exists but lacks
     * a key, getString returns null and replaces the default.
     */
    private String isOne = "1";

    //最近联系人
    private RecyclerView rvRecently;
    private RecentlyAdapter recentlyAdapter;

    //选择条
    private LinearLayout llSelect;
    private RecyclerView rvSelect;
    /**
     * Feeds the horizontal strip of already chosen users; refreshSelectData refills it from
     * SelectDataUtil.
     */
    private ContactSelectAdapter contactSelectAdapter;
    private TextView tvSubmit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_select;
    }


    @Override
    protected void initPresenter() {

        mPresenter= new ContactSelectPresenter(new ContactSelectModel(RepositoryManager.getInstance()),
                this);
    }

    @Override
    protected void initView() {
        AppBar appBar = findViewById(R.id.ab_common);
        appBar.setTvTitleResource(getResources().getString(R.string.contact_select));
        appBar.setIvBackResource(R.mipmap.base_bar_back);
        appBar.setIvBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //最近
        rvRecently = findViewById(R.id.rv_contact_recently);

        //底部选择条
        llSelect = findViewById(R.id.ll_item_contact_select);
        // The bar stays hidden until refreshSelectData finds at least one selection.
        llSelect.setVisibility(View.GONE);
        rvSelect = findViewById(R.id.rv_item_contact_select_show);
        tvSubmit = findViewById(R.id.tv_item_contact_select_show_submit);

        //搜索监听
        findViewById(R.id.comm_btn_search).setOnClickListener(this);

        //企业通讯录监听
        findViewById(R.id.ll_contact_enterprise).setOnClickListener(this);
        //确定按钮
        tvSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSelect = bundle.getString("key_is_select");
            isOne =bundle.getString("key_is_one_select");
        }
        // Passes the single-select mode to SelectDataUtil, which holds the shared selection used
        // by every picker screen.
        SelectDataUtil.setIsOne(isOne);


        //最近联系人
        recentlyAdapter = new RecentlyAdapter();
        rvRecently.setLayoutManager(new LinearLayoutManager(this));
        rvRecently.setAdapter(recentlyAdapter);
        recentlyAdapter.setOnItemClickListener(this);


        //选择条
        contactSelectAdapter = new ContactSelectAdapter();
        // A horizontal list, so chosen users line up as chips in the bottom bar.
        rvSelect.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvSelect.setAdapter(contactSelectAdapter);
        contactSelectAdapter.setOnItemLongClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("key_is_select", isSelect);
        bundle.putString("key_is_one_select", isOne);
        int id = view.getId();
        if (id == R.id.comm_btn_search) {
            //搜索按钮
            if(!contactHint()){
                // Search opens only when contactHint returns false; the same flags are forwarded
                // so the search screen selects in the same mode.
                ARouter.getInstance().build("/contact/contactSearchActivity")
                        .withString("key_is_select", isSelect)
                        .withString("key_is_one_select", isOne)
                        .navigation();
            }

        } else if (id == R.id.ll_contact_enterprise) {
            //企业通讯录
            ARouter.getInstance().build("/contact/organizationActivity")
                    .withString("key_is_select", isSelect)
                    .withString("key_is_one_select", isOne)
                    .navigation();

        } else if (id == R.id.tv_item_contact_select_show_submit) {
            //确定按钮
            submit();
        }

    }

    private void submit(){
        //确定
        Intent intent = new Intent();
        // The cast requires getUserSelects to return an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) SelectDataUtil.getUserSelects());
        setResult(RESULT_OK, intent);

        //销毁前面两个页面
        ActivityManager.getActivityManager().popActivity(ContactSearchActivity.class);
        ActivityManager.getActivityManager().popActivity(OrganizationActivity.class);

        ActivityManager.getActivityManager().popActivity(this);

    }

    /**
     * 选择条
     * 监听删除
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        //移除数据
        SelectDataUtil.remove(contactSelectAdapter.getItem(position));
        //更新数据
        refreshSelectData();
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * 刷新数据
     */
    private void refreshSelectData() {
        //更新数据
        contactSelectAdapter.setNewData(SelectDataUtil.getUserSelects());
        //更新数量
        tvSubmit.setText(String.format(getResources().getString(R.string.contact_str_select_ok),
                String.valueOf(SelectDataUtil.getUserSelects().size())));

        //显示隐藏
        llSelect.setVisibility(SelectDataUtil.getUserSelects().size() <= 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * 检查通讯录数据需要提示
     *
     * @return false不需要弹出，true需要弹出
     */
    private boolean contactHint() {

        // An empty organization table makes contactHint show the "please wait" dialog and return
        // true, which blocks navigation to search.
        if (OrganizationDao.getInstance().queryAllSize() == 0) {
            final NormalDialog dialog = new NormalDialog(this);
            dialog.btnNum(1);
            dialog.title("提示");
            dialog.content("组织架构正在更新中，请稍后");
            dialog.btnText("确定");
            dialog.isTitleShow(true)
                    .cornerRadius(10)
                    .contentGravity(Gravity.CENTER)
                    .show();
            // The listener is attached after show(); its single button only dismisses the dialog.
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

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in onCreate, so no event reaches a destroyed
        // activity.
        EventBusUtils.unregister(this);
        // Clearing here discards the shared selection whenever the picker closes, including after
        // submit; the result intent has already been set by then.
        SelectDataUtil.clear();
    }

    /**
     * 接受广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void threadMode(EventContact eventContacts) {
        // Events with no type are ignored rather than falling into the switch.
        if (eventContacts == null || eventContacts.getType() == null) {
            return;
        }
        switch (eventContacts.getType()) {
            // Posted by other screens after they change the shared selection, so this bar shows
            // the new count; for example, 3 selections show "3" on the button and make the bar
            // visible.
            case "event_contact_refresh_select":
                //刷新选择条
                refreshSelectData();
                break;
            // Lets another screen finish the whole selection through this activity, which owns the
            // result returned to the caller.
            case "event_contact_submit_select":
                //确定
                submit();
                break;
            default:
                break;
        }

    }

    /**
     * 注册广播
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration follows super.onCreate and is paired with the unregister call in onDestroy.
        EventBusUtils.register(this);
    }
}

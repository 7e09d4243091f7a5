/*
 * Runs the workbench screen: a collapsing header with the user's portrait, name, notice row and
 * shortcut menu button, above a pull-to-refresh work list. initView looks up the views and the
 * presenter reads them back through the contract getters to fill them, so the presenter must exist
 * before initView calls it. initData shows cached content first and then asks for fresh work list
 * and config data. onResume asks again with the flag set to true, and it also asks for notices.
 * Header clicks go to the presenter, except the shortcut menu, which builds and shows its popup
 * here.
 */
package com.calsalia.workbench.mvp.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.base.fragment.BaseMvpFragment;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.PermissionUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.data.manager.RepositoryManager;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPop;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopFactory;
import com.calsalia.modulebase.popupmenu.shortcut.ShortcutPopListBean;
import com.calsalia.modulebase.popupmenu.shortcut.WorkPopDataProvider;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.schema.SchemaUtils;
import com.calsalia.modulebase.utils.EventBusUtils;
import com.calsalia.modulebase.utils.scan.Scanner;
import com.calsalia.modulebase.widgets.guide.impl.GuideUtil;
import com.calsalia.modulebase.widgets.headimage.HeaderImageSingleView;
import com.calsalia.modulebase.widgets.reddot.MagicRedDotView;
import com.calsalia.workbench.R;
import com.calsalia.workbench.mvp.contract.WorkListContract;
import com.calsalia.workbench.mvp.model.WorkListModel;
import com.calsalia.workbench.mvp.presenter.WorkListPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class WorkListFragment extends BaseMvpFragment<WorkListPresenter> implements WorkListContract.View, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout mAppBar;
    private Toolbar mToolbar;
    private SmartRefreshLayout mSwipeRefreshLayout;
    private ImageView ivHeadBg;
    private HeaderImageSingleView mInfoCircleImageView;
    private TextView mInfoNameTv;

    private TextView mInfoNoNetTv; //无网络，信息加载中...
    private MagicRedDotView mInfoAlertReddotImg;//消息铃铛提示
    private TextView mInfoAlertTv; // 文字提示
    private RelativeLayout mNoticeLayout;

    private RecyclerView rvWorkListView;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private LinearLayout mInfoHeaderLinearLayout;
    private ImageView mShortcutMenuImgageView;
    /**
     * Holds the popup built by the latest shortcut menu click, so that its item listener can
     * dismiss the popup that raised the event.
     */
    private ShortcutPop mShortcutPop;
    /**
     * Set in onAttach and used by getColor, so getColor works only once the fragment is attached.
     */
    private Context context;

    private View workListTopLine;
    private View workListBottomLine;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public WorkListFragment() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_work_list;
    }

    @Override
    public void initPresenter() {
        // The presenter gets a model backed by the shared repository and this fragment as its
        // view, so the contract getters below are how it reaches the widgets.
        mPresenter = new WorkListPresenter(new WorkListModel(RepositoryManager.getInstance()),this);
    }

    @Override
    protected void initView() {

        mInfoCircleImageView = (HeaderImageSingleView) rootView.findViewById(R.id.lx_workbench_info_img);
        mInfoHeaderLinearLayout = (LinearLayout) rootView.findViewById(R.id.lx_workbench_info_ll);
        mInfoHeaderLinearLayout.setOnClickListener(this);
        mShortcutMenuImgageView = (ImageView) rootView.findViewById(R.id.lx_workbench_shortcut_menu);
        mShortcutMenuImgageView.setOnClickListener(this);
        mInfoNameTv = (TextView) rootView.findViewById(R.id.lx_workbench_info_name_tv);
        mInfoNoNetTv = (TextView) rootView.findViewById(R.id.lx_workbench_info_nonet);
        mInfoAlertReddotImg = (MagicRedDotView) rootView.findViewById(R.id.lx_workbench_info_alert_reddot);
        mInfoAlertTv = (TextView) rootView.findViewById(R.id.lx_workbench_info_alert_tv);
        mNoticeLayout =  (RelativeLayout) rootView.findViewById(R.id.lx_workbench_info_notice_rl);
        mNoticeLayout.setOnClickListener(this);
        mSwipeRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.lx_workbench_swiperefreshlayout);
        // Only pull-to-refresh is allowed here; the list has no load-more footer.
        mSwipeRefreshLayout.setEnableLoadMore(false);
        rvWorkListView = (RecyclerView) rootView.findViewById(R.id.rv_work_list);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.lx_workbench_collapsing_toolbar_layout);
        mToolbar = (Toolbar) rootView.findViewById(R.id.lx_workbench_collapsing_toolbar);
        mAppBar = (AppBarLayout) rootView.findViewById(R.id.lx_workbench_appbar);
        ivHeadBg = (ImageView) rootView.findViewById(R.id.iv_head_bg);

        // The header starts fully open, so the portrait and notice row are visible before any
        // scrolling.
        mAppBar.setExpanded(true);

        // This runs during view setup, so mPresenter must already be built by initPresenter at
        // this point.
        mPresenter.registerListener();
        // The guide below is anchored on these two divider views, so they must be looked up before
        // the call.
        workListTopLine = rootView.findViewById(R.id.work_list_top_line);
        workListBottomLine = rootView.findViewById(R.id.work_list_bottom_line);
        GuideUtil.showGuideUserCenter(workListTopLine, workListBottomLine, activity);
    }

    @Override
    protected void initData() {
        // The recycler view is set up before the cached refresh, so the cached data has a list to
        // go into.
        mPresenter.getUserInfo();
        mPresenter.initRecyclerView();
        // 先用缓存刷新界面，再请求最新数据
        mPresenter.refreshUiByCache();

        // Both requests pass false here, while onResume passes true; the shortcut popup data is
        // loaded at the same time so the menu has items to show.
        mPresenter.requestWorkList(false);
        mPresenter.requestConfig(false);
        WorkPopDataProvider.instance().loadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lx_workbench_info_ll) {
            mPresenter.onClickUserInfo();
        }else  if (v.getId() == R.id.lx_workbench_shortcut_menu) { //快捷菜单
            // A new popup is built on every click. Its items are handled by position: 1 starts a
            // scan, 3 opens the group member picker, and every other position opens the item's
            // schema.
            mShortcutPop = ShortcutPopFactory.createCommonPop(getActivity(), new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    // The popup is closed first, so every branch below runs with it already
                    // dismissed.
                    mShortcutPop.dismiss();
                    ShortcutPopListBean bean = (ShortcutPopListBean) baseQuickAdapter.getItem(position);
                    if (bean != null ) {
                        if(position==1){//扫一扫
                            checkScanPermission();
                        }
                        else if  (position==3){//发起聊天
                            // The two trailing numbers are passed to the picker unchanged.
                            BasePickActivity.startPickActivity(getActivity(), CreateGroupActivity.class, null, null, 1000, 1);
                        }else  {
                            String schemea = bean.getSchema();
                            if (!TextUtils.isEmpty(schemea)) {
                                // A non-empty schema has "{lxAccount}" replaced by the current
                                // account, with repNull guarding a null account, and "{appkey}"
                                // removed. For example, "a?u={lxAccount}&k={appkey}" becomes
                                // "a?u=<account>&k=".
                                schemea = schemea.replace("{lxAccount}", StringUtils.repNull(UserInfoManager.getTokenBean().getLxAccount())).replace("{appkey}", "");

                            }
                            // Position 2 is passed through scheduleUrl after the placeholders are
                            // replaced, and this happens even when the schema is empty.
                            if(position ==2){//日程安排
                               schemea =SchemaUtils.scheduleUrl(schemea);
                            }
                            SchemeUtil.openCommonURI(getContext(), schemea, "", "1", false);
                        }
                    }
                }
            });

            // The popup is shown anchored to the menu button that was clicked.
            mShortcutPop.showPopupWindow(v);

        }else if (v.getId() == R.id.lx_workbench_info_notice_rl) {
            mPresenter.onClickNotice();
        }
    }

    public void checkScanPermission() {
        // The scan click is recorded before the permission request, so it is counted even if the
        // camera is refused.
        BuryStatisticsUtil.onDynamicClick("SCAN_C");
        PermissionUtils.requestPermission(new PermissionUtils.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                // The scanner starts only after the CAMERA permission is granted through
                // RxPermissions.
                Scanner.getInstance().scan();
            }

            @Override
            public void onRequestPermissionFailure(List<String> permissions) {
                // A plain denial and a denial with "never ask again" both show the same tip
                // string.
                ToastUtils.showShort(
                        (String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
            @Override
            public void onRequestPermissionFailureWithNeverAskAgain(List<String> permissions) {
                ToastUtils.showShort(
                        (String) BaseApplication.getInstance().getResources().getText(com.calsalia.componentservice.R.string.tip_permission_defined_and_never_ask));
            }
        }, new RxPermissions(getActivity()), Manifest.permission.CAMERA);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Every offset change is passed straight to the presenter, which keeps the header look in
        // step with how far the app bar has collapsed.
        mPresenter.onOffsetChanged(appBarLayout, verticalOffset);
    }

    @Override
    public void onResume() {

                super.onResume();
                // Offset changes reach the presenter only while this listener is attached, from
                // onResume until onPause.
                mAppBar.addOnOffsetChangedListener(this);
                // The notice, work list and config are requested on every resume, so returning to
                // the screen refreshes all three.
                mPresenter.requestNotice();

                mPresenter.requestWorkList(true);
                mPresenter.requestConfig(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        mAppBar.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event bus subscription for this fragment ends here, when the fragment is destroyed.
        EventBusUtils.unregister(this);
    }

    @Override
    public int getColor(@ColorRes int id) {
        // The color is resolved from the context stored in onAttach, not from the activity.
        return ContextCompat.getColor(context, id);
    }

    @Override
    public TextView getUserNameView() {
        // This and each getter below return a field set in initView, so they return null if called
        // before initView.
        return mInfoNameTv;
    }

    @Override
    public ImageView getShrotcutMenuView() {
        return mShortcutMenuImgageView;
    }

    @Override
    public HeaderImageSingleView getUserPortrait() {
        return mInfoCircleImageView;
    }

    @Override
    public RecyclerView getWorkRecyclerView() {
        return rvWorkListView;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBar;
    }

    @Override
    public ImageView getHeadBg() {
        return ivHeadBg;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    @Override
    public TextView getNoNetworkView() {
        return mInfoNoNetTv;
    }

    @Override
    public TextView getNoticeView() {
        return mInfoAlertTv;
    }

    @Override
    public RelativeLayout getNoticeLayout() {
        return mNoticeLayout;
    }

    @Override
    public MagicRedDotView getNoticeDotView() {
        return mInfoAlertReddotImg;
    }
}
